package via;

import com.google.gson.annotations.JsonAdapter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

/**
 * Base of every node of the analysis tree. Besides its children, a node sits in the control flow of
 * its scope: predecessors and successors link the statements (and the calls flattened out of them)
 * in the order they run.
 */
@JsonAdapter(NodeTypeAdapterFactory.class)
public abstract class Expression {

    /**
     * Ids come from one process-wide counter. Every node is registered in the static map, and
     * nothing here removes it, so findById finds any node ever made.
     */
    private static final AtomicInteger nextId = new AtomicInteger();
    private static final Map<Integer, Expression> nodesById = new ConcurrentHashMap<>();

    private transient final int id;
    /** the enclosing node in the tree */
    public transient Expression parent;
    /** the node that runs after this one in its segment */
    public transient Expression next;
    /** free mark kept by the passes that copy a node */
    public transient Object marker;
    /** the scope this node runs in */
    protected transient Method2 scope;
    protected Position2 position;
    private transient Collection<Expression> predecessors = new LinkedHashSet<>();
    private transient Collection<Expression> successors = new LinkedHashSet<>();
    private transient List<String> leadingTokens = new ArrayList<>();
    private transient List<String> trailingTokens = new ArrayList<>();

    protected Expression() {
        this.id = nextId.getAndIncrement();
        nodesById.put(this.id, this);
    }

    public abstract <T, R> T accept(TypeVisitor<T, R> visitor, R arg);

    /** the direct children; each node class overrides this or {@link #getChildren()} */
    public Collection<Expression> children() {
        return getChildren();
    }

    public Collection<Expression> getChildren() {
        return children();
    }

    /** whether the node stands for no value (EmptySetNode) */
    public boolean isEmpty() {
        return false;
    }

    public final int getId() {
        return id;
    }

    /** the index under which states of this node are kept: its id */
    public final int getIndex() {
        return id;
    }

    public static Expression findById(Integer id) {
        return nodesById.get(id);
    }

    public static Expression byIndex(Integer index) {
        return nodesById.get(index);
    }

    public Method2 getScope() {
        return scope;
    }

    public void setScope(Method2 scope) {
        this.scope = scope;
    }

    /** the scope enclosing this node */
    public Method2 getParent() {
        return getScope();
    }

    /** the scope whose control flow holds this node */
    public Method2 getMethod() {
        return scope;
    }

    /** the file scope this node belongs to */
    public DirectoryNode getDirectory() {
        // A scope starts from itself; the walk goes up through scopes to the first DirectoryNode
        // and gives null when there is none.
        Method2 s = this instanceof Method2 ? (Method2) this : getScope();
        while (s != null && !(s instanceof DirectoryNode)) {
            s = s.getScope();
        }
        return (DirectoryNode) s;
    }

    public String getPath() {
        DirectoryNode directory = getDirectory();
        return directory == null ? null : directory.getPath();
    }

    public Position2 getPosition() {
        return position;
    }

    public void setPosition(Position2 position) {
        this.position = position;
    }

    public Position2 getLocation() {
        return getPosition();
    }

    /**
     * The live, modifiable set; predecessors() gives a read-only view of it.
     */
    public Collection<Expression> getPredecessors() {
        return predecessors;
    }

    public void setPredecessors(Collection<? extends Expression> predecessors) {
        // A copy that keeps order and drops duplicates; the other nodes' successor links are not
        // updated.
        this.predecessors = new LinkedHashSet<>(predecessors);
    }

    public Collection<Expression> getSuccessors() {
        return successors;
    }

    public void setSuccessors(Collection<? extends Expression> successors) {
        this.successors = new LinkedHashSet<>(successors);
    }

    public Collection<Expression> predecessors() {
        return Collections.unmodifiableCollection(predecessors);
    }

    public Collection<Expression> successors() {
        return Collections.unmodifiableCollection(successors);
    }

    public Collection<Expression> getIncoming() {
        return predecessors;
    }

    public Collection<Expression> getOutgoing() {
        return successors;
    }

    /** the nodes the result of this node flows to */
    public Collection<Expression> getResults() {
        return successors();
    }

    /** makes node run right after this one */
    public void setNext(Expression node) {
        // next is overwritten, but earlier successors remain, so calling this twice leaves both in
        // successors. Both directions are linked.
        this.next = node;
        this.successors.add(node);
        node.predecessors.add(this);
    }

    @SafeVarargs
    public final boolean isOneOf(Class<? extends Expression>... types) {
        return Arrays.stream(types).anyMatch(t -> t.isInstance(this));
    }

    public List<String> getLeadingTokens() {
        return leadingTokens;
    }

    public List<String> getTrailingTokens() {
        return trailingTokens;
    }

    public void addLeading(Collection<String> tokens) {
        leadingTokens.addAll(tokens);
    }

    public void addTrailing(Collection<String> tokens) {
        trailingTokens.addAll(tokens);
    }

    /** the text of a name node, null for other nodes */
    public String getText() {
        return null;
    }

    /** the node as source-like text */
    public String render() {
        // A name node renders its text; other nodes join their rendered non-null children with
        // spaces; the tokens wrap either.
        String text = getText();
        if (text == null) {
            text = getChildren().stream().filter(c -> c != null).map(Expression::render).collect(Collectors.joining(" "));
        }
        return String.join("", leadingTokens) + text + String.join("", trailingTokens);
    }

    public String describe() {
        return getClass().getSimpleName() + "#" + id + (position == null ? "" : " at " + position) + (getPath() == null ? "" : " in " + getPath());
    }
}
