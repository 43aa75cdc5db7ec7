/*
 * Walks an AST once, during construction, and sets the given module name as the sourceName of each
 * ScriptNode it visits.
 */
package via;

public final class ModuleNameSetter implements AstVisitor {
    private String moduleName;

    public ModuleNameSetter(AstNode root, String moduleName) {
        this.moduleName = moduleName;
        root.visit(this);
    }
    
	@Override
	public boolean visit(AstNode node) {
		if(node instanceof ScriptNode) {
			((ScriptNode) node).sourceName = moduleName;
		}
		return true;
	}
}
