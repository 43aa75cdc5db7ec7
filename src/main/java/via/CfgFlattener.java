/*
 * Rewrites nested expressions into a straight-line chain of control-flow nodes and moves
 * non-trivial subexpressions into fresh temporaries. Each visit receives the enclosing node as its
 * argument. It returns either its own node or a replacement, and the caller stores that result
 * back into the parent field. New nodes are spliced in through linkAfter, which places a chain
 * directly in front of a given node, so temporaries appear in the order they are visited. The
 * public flatten detaches the root's links during the walk and afterwards reconnects its old
 * predecessors to the new chain head.
 */
package via;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * To preserve linear execution control flows, flatten linked nodes which have a parent-child relationship.
 * Such as nested BinaryNode, BinaryExtNode and MethodInvocation2.
 */
final class CfgFlattener extends TypeVisitor {

    /**
     * Returns the head of the chain that now ends at expr. The root's links are cleared first so
     * that findHead stops at nodes created during this walk instead of following into the
     * surrounding graph.
     */
    public final Expression flatten( final Expression expr ) {

        final Collection<Expression> backup_preds = expr.getPredecessors();
        expr.setPredecessors( new HashSet<>() );

        final Collection<Expression> backup_succs = expr.getSuccessors();
        expr.setSuccessors( new HashSet<>() );

        expr.accept( this, null );

        // Visits may have linked new nodes in front of expr, so the head can differ from expr; if
        // nothing was hoisted it is expr itself.
        final Expression flatten_expr = findHead( expr );

        flatten_expr.setPredecessors( backup_preds );
        // Each old predecessor now points at the head instead of expr, so P -> expr becomes P ->
        // head -> ... -> expr. This needs each predecessor's successor collection to be mutable.
        for ( final Expression pred : backup_preds ) {
            pred.getSuccessors().remove( expr );
            pred.getSuccessors().add( flatten_expr );
        }

        // Successors go back only onto expr, the tail of the new chain, so control leaves the
        // chain where it used to leave expr.
        expr.setSuccessors( backup_succs );

        return flatten_expr;

    }

    /**
     * Find a node which have no predecessor ; it is the head of linked list.
     */
    private static Expression findHead( Expression first ) {
        // Walks backwards one predecessor at a time; a node with two or more predecessors means
        // the chain is not linear and raises IllegalStateException.
        while ( !first.getPredecessors().isEmpty() ) {

            final Collection<Expression> predecessors = first.getPredecessors();
            if ( predecessors.size() != 1 ) {
                throw new IllegalStateException( "flattened cfg node should be a linked-list" );
            }
            else
                first = predecessors.iterator().next();
        }
        return first;
    }

    /**
     * Hoists target into a temporary: a fresh TextNode takes over target's parent, next, tokens
     * and marker, and a new BinaryNode pairs that name with target. The pair is linked directly
     * before stmt, and callers put the returned left name where target used to be.
     */
    private static BinaryNode wrapInBinary( final Expression target, final Expression stmt ) {

        final TextNode wraper_left = new TextNode( Method2.freshName() );

        wraper_left.parent = target.parent;
        wraper_left.next = target.next;

        wraper_left.addLeading( target.getLeadingTokens() );
        wraper_left.addTrailing( target.getTrailingTokens() );

        wraper_left.marker = target.marker;

        final BinaryNode wraper = new BinaryNode(
                wraper_left,
                target );

        // The wrapper's parent is taken from target.next only when there is one; otherwise it
        // stays unset.
        if ( target.next != null ) {
            wraper.parent = target.next.parent;
        }
        wraper.next = target.next;

        wraper.addLeading( target.getLeadingTokens() );
        wraper.addTrailing( target.getTrailingTokens() );

        // linkAfter throws if the wrapper already has successors and does nothing when stmt is
        // null.
        linkAfter( wraper, stmt );

        return wraper;

    }

    @Override
    public final Object visit( final BinaryExtNode x, final Object arg ) {
        return flatten( x );
    }

    /**
     * Overload resolution picks the private flatten(BinaryNode), not the public entry point,
     * because BinaryNode is the more specific parameter type.
     */
    @Override
    public final Object visit( final BinaryNode x, final Object arg ) {
        return flatten( x );
    }

    /**
     * The left side is visited before the right, so temporaries hoisted from the left are linked
     * ahead of those from the right. A MemberExpression2 still standing on the left after its
     * visit is hoisted and replaced by a TempAssignment built from its wrapper.
     */
    private Expression flatten( final BinaryNode expr ) {

        expr.left = (Expression) expr.left.accept( this, expr );
        if ( expr.left instanceof MemberExpression2 ) {
            expr.left = TempAssignment.fromAssignment( wrapInBinary( expr.left, expr ) );
        }

        expr.right = (Expression) expr.right.accept( this, expr );

        return expr;

    }

    /**
     * Turns a template into one string literal made by concatenating each item's rendering. Items
     * that are not literals are first visited with the template's next node as scope.
     */
    @Override
    public final Object visit( final CompoundNode template, final Object arg ) {

        final Expression next = template.next;

        final StringBuilder sb = new StringBuilder();
        for ( final Expression t : template.items ) {

            Expression accepted = t;

            if ( !( t instanceof StringLiteral2 ) ) {
                accepted = (Expression) t.accept( this, next );
                // Visits that return a replacement have already linked their nodes, so only an
                // item returned unchanged and still unlinked is linked here; linking a node that
                // already has successors would throw.
                if ( accepted == t && accepted.getSuccessors().isEmpty() ) {
                    linkAfter(
                            accepted,
                            next );
                }
            }

            sb.append( accepted.render() );
        }

        final StringLiteral2 string = new StringLiteral2( sb.toString() );
        return string;

    }

    private static boolean isTextOrValue( final Expression last ) {
        return last.isOneOf( TextNode.class, ValueNode.class );
    }

    /**
     * Splices the chain ending at left in front of right: right's predecessors move to the chain
     * head, and left becomes right's only predecessor. With P -> R, linkAfter(A, R) gives P -> A
     * -> R, and a later linkAfter(B, R) gives P -> A -> B -> R, so repeated calls keep insertion
     * order. A null right is ignored.
     */
    private static void linkAfter( final Expression left, final Expression right ) {

        if ( right == null )
            return;

        if ( !left.getSuccessors().isEmpty() ) {
            throw new IllegalStateException( "current successor will be overridden." );
        }

        // predecessors to the head of the left.
        final Expression head = findHead( left );
        final Collection<Expression> preds = right.getPredecessors();
        head.setPredecessors( preds );
        // Each of right's old predecessors is left with head as its only successor, dropping any
        // other successors it had.
        for ( final Expression pred : preds )
            pred.setSuccessors( Collections.singleton( head ) );

        // left to successors.
        left.setSuccessors( Collections.singleton( right ) );
        right.setPredecessors( Collections.singleton( left ) );

    }

    /**
     * Scope is the caller's node unless the invocation is resolved, in which case it is the
     * invocation itself. The receiver is hoisted first, then each argument from left to right, so
     * their temporaries line up before the invocation in that order. Text, value and unpack
     * arguments stay in place.
     */
    @Override
    public final Object visit( final MethodInvocation2 expr, final Object arg ) {

        Expression scope = (Expression) arg;
        if ( expr.isResolved() ) {
            scope = expr;
        }

        final Expression receiver = (Expression) expr.receiver.accept( this, scope );
        if ( !( receiver instanceof TextNode ) ) {
            expr.receiver = wrapInBinary( receiver, expr ).left;
        }

        final List<Expression> arguments = expr.arguments;
        for ( int i = 0; i < arguments.size(); i++ ) {

            final Expression arg_it = arguments.get( i );

            Expression accepted = (Expression) arg_it.accept( this, expr );

            // need unpack or flatten?
            if ( isTextOrValue( accepted ) ) {
                // do nothing
            }
            else if ( accepted.isOneOf( UnpackArgument2.class ) ) {
                // do nothing
            }
            else {
                accepted = wrapInBinary( accepted, expr ).left;
            }
            // The list is updated in place, so the invocation now refers to the hoisted names.
            arguments.set( i, accepted );
        }

        // Only an unresolved invocation becomes a flow node of its own, linked before the caller's
        // scope.
        if ( !expr.isResolved() ) {
            linkAfter( expr, scope );
        }

        return expr;
    }

    /**
     * Resolved symbols need no flow node; an unresolved one is linked before the scope passed in.
     */
    @Override
    public final Object visit( final SymbolNode expr, final Object arg ) {

        final Expression scope = (Expression) arg;

        if ( !expr.isResolved() ) {
            linkAfter( expr, scope );
        }

        return expr;
    }

    /**
     * Same rule as for plain symbols.
     */
    @Override
    public final Object visit( final QualifiedSymbolNode expr, final Object arg ) {

        final Expression scope = (Expression) arg;

        if ( !expr.isResolved() ) {
            linkAfter( expr, scope );
        }

        return expr;
    }

    /**
     * A text target is already a plain name. Any other target is visited, hoisted into a temporary
     * linked before scope, and replaced by its fresh name. The member expression itself is
     * returned without being linked.
     */
    @Override
    public final Object visit( final MemberExpression2 expr, final Object arg ) {

        final Expression scope = (Expression) arg;

        if ( expr.target instanceof TextNode ) {
            // do nothing
        }
        else {
            final Expression accepted = (Expression) expr.target.accept( this, scope );
            final BinaryNode wraped = wrapInBinary( accepted, scope );
            expr.target = wraped.left;
        }

        return expr;
    }

    /**
     * Only the wrapped expression is visited, with the same scope; method invocations never hoist
     * the unpack node itself.
     */
    @Override
    public final Object visit( final UnpackArgument2 expr, final Object arg ) {

        final Expression scope = (Expression) arg;

        expr.expression = (Expression) expr.expression.accept( this, scope );

        return expr;
    }

    /**
     * The return node is the scope, so the value's work comes before it. Anything other than text
     * or a value is hoisted, which leaves the return holding a plain name or literal.
     */
    @Override
    public final Object visit( final ReturnStatement x, final Object arg ) {

        final Expression accepted = (Expression) x.expression.accept( this, x );
        x.expression = accepted;
        if ( !isTextOrValue( accepted ) ) {
            x.expression = wrapInBinary( accepted, x ).left;
        }

        return x;
    }

    /**
     * An empty table becomes an EmptyObjectNode. Otherwise a fresh name stands for the object and
     * is returned. For each key, a wrapper pairs tmp.key with the entry's value, and the value is
     * visited with that wrapper as scope.
     */
    @Override
    public final Object visit( final SymbolTable decl, final Object arg ) {

        final Expression scope = (Expression) arg;

        if ( decl.entries.isEmpty() ) {
            return new EmptyObjectNode();
        }
        // pre local variable
        Expression tmp_var_init = null;
        final TextNode tmp_var = new TextNode( Method2.freshName() );

        for ( final TextNode key : decl.entries.keySet() ) {

            final Expression left = new MemberExpression2( tmp_var, key.getText() );
            BinaryNode init_wrap = new BinaryNode( left, null );
            init_wrap.next = init_wrap;
            // Hoisting the member expression links its temporary before init_wrap, and the
            // wrapper's left side becomes a TempAssignment of it.
            final BinaryNode init_wrap_tmp = wrapInBinary( left, init_wrap );
            init_wrap.left = TempAssignment.fromAssignment( init_wrap_tmp );

            final Expression accepted = decl.entries.get( key );

            accepted.next = init_wrap;
            init_wrap.right = (Expression) accepted.accept( this, init_wrap );

            // Each new entry's chain is linked in front of the previous entry's first temporary,
            // so the loop keeps growing the chain at its head.
            if ( tmp_var_init != null )
                linkAfter( init_wrap, tmp_var_init );
            tmp_var_init = init_wrap_tmp;

        }

        // add temporal initialization
        BinaryNode binaryNode = new BinaryNode(
                tmp_var,
                new EmptyObjectNode() );
        // The pair of the fresh name and an empty object goes in front of the current head, so the
        // object exists before any member is set.
        binaryNode.next = binaryNode;
        linkAfter( binaryNode, tmp_var_init );

        // link to last
        while ( !tmp_var_init.getSuccessors().isEmpty() ) {
            final Collection<Expression> succ = tmp_var_init.getSuccessors();
            if ( succ.size() != 1 ) {
                throw new IllegalStateException( "flattened cfg node should be a linked-list" );
            }
            else
                tmp_var_init = succ.iterator().next();
        }
        // After the walk reaches the chain's tail, the whole chain is linked before scope; a fork
        // raises IllegalStateException as in findHead.
        linkAfter( tmp_var_init, scope );

        return tmp_var;
    }

    /**
     * Any other node is returned unchanged and is not linked into the flow.
     */
    @Override
    public final Object visit( final Expression x, final Object arg ) {
        return x;
    }
}
