/*
 * Walks the tree through getChildren: it sets each child's parent to its node, then recurses into
 * the children with a null argument.
 */
package via;

public final class CfgLinker extends TypeVisitor {

    @Override
    public final Object visit( Expression x, Object scope ) {

        x.getChildren().forEach( child -> {
            child.parent = x;
        } );

        x.getChildren().forEach( child -> {
            child.accept( this, null );
        } );

        return null;
    }
}
