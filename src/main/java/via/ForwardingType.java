/*
 * Wraps another Method2 and forwards nearly every call to it, so the wrapper prints, is visited
 * and stores state just like the wrapped object. Setters and adders such as setName, addParent,
 * setPosition, setMembers, addMembers, addImport and addCallSite change the delegate, so every
 * other holder of that delegate sees the change. Only isContainer answers on its own. Subclasses
 * may override the non-final methods, such as getTypeEntry, getParents, getTypeName, toString,
 * getMembers, getResults, getModifiers and getPath, to change what the wrapper reports.
 */
package via;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public abstract class ForwardingType extends Method2 {
    /**
     * Set once in the constructor and never replaced; every forwarded call reads it.
     */
    private final Method2 delegate;

    public ForwardingType(Method2 delegate) {
        this.delegate = delegate;
    }

    /**
     * Not final, and it also satisfies Resolvable.getDelegate for subclasses such as
     * ResolvedExpression.
     */
    public Method2 getDelegate(){
        return delegate;
    }

    @Override
    public final boolean isContainer() {
        return true;
    }

    @Override
    public final <T, R> T accept(TypeVisitor<T, R> visitor, R arg) {
        return delegate.accept(visitor, arg);
    }

    @Override
    public ARTypeEntry2 getTypeEntry() {
        return delegate.getTypeEntry();
    }

    @Override
    public final void addCallSite(CallSite target, Method2 via) {
        delegate.addCallSite(target, via);
    }

    @Override
    public List<Method2> getParents() {
        return delegate.getParents();
    }

    @Override
    public String getTypeName() {
        return delegate.getTypeName();
    }

    @Override
    public final void setName(String name) {
        delegate.setName(name);
    }

    @Override
    public final Method2 findByName(String name) {
        return delegate.findByName(name);
    }

    @Override
    public final Set<Method2> findAllByName(String name) {
        return delegate.findAllByName(name);
    }

    @Override
    public final Expression getRoot() {
        return delegate.getRoot();
    }

    @Override
    public final Set<String> getSymbolNames() {
        return delegate.getSymbolNames();
    }

    @Override
    public void addImport(String anImport) {
        delegate.addImport(anImport);
    }

    @Override
    public String toString() {
        return delegate.toString();
    }

    @Override
    public final Collection<Expression> getChildren() {
        return delegate.getChildren();
    }

    @Override
    public final Method2 getEnclosing() {
        return delegate.getEnclosing();
    }

    @Override
    public final void addParent(Method2 someClass) {
        delegate.addParent(someClass);
    }

    @Override
    public final Position2 getPosition() {
        return delegate.getPosition();
    }

    @Override
    public final void setPosition(Position2 position) {
        delegate.setPosition(position);
    }

    @Override
    public final Set<Method2> getDescendants() {
        return delegate.getDescendants();
    }

    @Override
    public final DirectoryNode getFile() {
        return delegate.getFile();
    }

    @Override
    public final Collection<Expression> getCalls() {
        return delegate.getCalls();
    }

    @Override
    public final String describe(boolean verbose) {
        return delegate.describe(verbose);
    }

    @Override
    public final String getDisplay() {
        return delegate.getDisplay();
    }

    @Override
    public Collection<Expression> getMembers() {
        return delegate.getMembers();
    }

    @Override
    public final void setMembers(Collection<Expression> members) {
        delegate.setMembers(members);
    }

    @Override
    public Collection<Expression> getResults() {
        return delegate.getResults();
    }

    @Override
    public final void addMembers(Collection<Expression> members) {
        delegate.addMembers(members);
    }

    @Override
    public final Set<Method2> getSubtypes() {
        return delegate.getSubtypes();
    }

    @Override
    public final Set<String> getImports() {
        return delegate.getImports();
    }

    @Override
    public int getModifiers() {
        return delegate.getModifiers();
    }

    @Override
    public final String getPackageName() {
        return delegate.getPackageName();
    }

    @Override
    public final ClassDeclaration getClassDecl() {
        return delegate.getClassDecl();
    }

    @Override
    public final String getSourcePath() {
        return delegate.getSourcePath();
    }

    @Override
    public final CallSites getCallSites() {
        return delegate.getCallSites();
    }

    @Override
    public final Set<Method2> findMatching(String name) {
        return delegate.findMatching(name);
    }

    @Override
    public String getPath() {
        return delegate.getPath();
    }

    @Override
    public final Set<Method2> getAllMethods() {
        return delegate.getAllMethods();
    }

    @Override
    public final ClassDeclaration findClass(String name) {
        return delegate.findClass(name);
    }
}
