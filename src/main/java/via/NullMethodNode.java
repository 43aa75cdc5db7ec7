package via;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * A MethodNode whose overridden members all throw instead of returning data. Each `throw null`
 * raises a NullPointerException, so the first such call on this node fails. Members that are not
 * overridden keep MethodNode's behaviour: isContainer still returns true, but collectStrings calls
 * getAllArguments and therefore throws. Most overrides are final. The non-final ones (getTypeName,
 * removeName, toString, getSuperclassExpressions, getCallers, getKey, getChildren, getDepth,
 * getPath) are the only ones a subclass can give real behaviour.
 */
public abstract class NullMethodNode extends MethodNode {
	private MethodNode delegate;

	@Override
	public final String getReceiver() {
		// Throwing a null reference makes the JVM raise NullPointerException.
		throw null;
	}

	@Override
	public final String getReturnValue() {
		throw null;
	}

	@Override
	public final List<String> getArguments() {
		throw null;
	}

	@Override
	public final List<String> getAllArguments() {
		throw null;
	}

	@Override
	public final boolean isEntryPoint() {
		throw null;
	}

	@Override
	public final void markEntryPoint() {
		throw null;
	}

	@Override
	public final boolean isInClass() {
		throw null;
	}

	/**
	 * Visitors cannot dispatch on this node; accept fails before any visit method runs.
	 */
	@Override
	public final <T, S> T accept(TypeVisitor<T, S> visitor, S state) {
		throw null;
	}

	@Override
	public String getTypeName() {
		throw null;
	}

	@Override
	public final void setName( String name ) {
		throw null;
	}

	@Override
	public final Method2 findChild(String name) {
		throw null;
	}

	@Override
	public final Set<Method2> findAllByName( String name) {
		throw null;
	}
	@Override
	public final Expression getCallSite() {
		throw null;
	}

	@Override
	public final Set<String> getDeclaredNames() {
		throw null;
	}

	@Override
	public void removeName(String name) {
		throw null;
	}
	
	@Override
	public String toString() {
		// toString throws too, so string concatenation or logging that includes this node fails.
		throw null;
	}

	@Override
	public final Collection<Expression> getSuperTypes() {
		throw null;
	}

	@Override
	public final Method2 getParentNode() {
		throw null;
	}

	@Override
	public final void setParent(Method2 parent) {
		throw null;
	}

	@Override
	public final Position2 getLocation() {
		throw null;
	}

	@Override
	public final void setLocation(Position2 location) {
		throw null;
	}

	@Override
	public final Set<Method2> getDescendants() {
		throw null;
	}

	@Override
	public final Collection<Expression> getCallSites() {
		throw null;
	}

	@Override
	public Collection<Expression> getSuperclassExpressions() {
		throw null;
	}

	@Override
	public final void setCallSites(Collection<Expression> callSites) {
		throw null;
	}

	@Override
	public Collection<Expression> getCallers() {
		throw null;
	}

	@Override
	public final void addCallSites(Collection<Expression> callSites) {
		throw null;
	}

	@Override
	public ARTypeEntry2 getKey() {
		throw null;
	}

	@Override
	public final void addCallSite(CallSite callSite, Method2 caller) {
		throw null;
	}

	@Override
	public List<Method2> getChildren() {
		throw null;
	}

	@Override
	public final Set<String> getNames() {
		throw null;
	}

	@Override
	public final Set<Method2> getTypes() {
		throw null;
	}

	@Override
	public final DirectoryNode getRoot() {
		throw null;
	}

	@Override
	public final String format(boolean verbose) {
		throw null;
	}

	@Override
	public final String getDisplayName() {
		throw null;
	}

	/**
	 * Left non-final so a subclass can report a real depth.
	 */
	@Override
	public int getDepth() {
		throw null;
	}

	@Override
	public final String getCanonicalName() {
		throw null;
	}

	@Override
	public final ClassDeclaration getClassNode() {
		throw null;
	}

	@Override
	public final String getKind() {
		throw null;
	}

	@Override
	public final CallSites getExpression() {
		throw null;
	}

	@Override
	public final ClassDeclaration findClass(String name) {
		throw null;
	}

	@Override
	public final Set<Method2> findLocal(String name) {
		throw null;
	}

	@Override
	public String getPath() {
		throw null;
	}

	@Override
	public final Set<Method2> findAllReachable() {
		throw null;
	}

	@Override
	public final List<VariableName2> getAnnotations() {
		throw null;
	}
}
