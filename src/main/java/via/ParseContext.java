/*
 * Conversion is one recursive walk: statement() dispatches statements, convert() turns expressions
 * into analysis nodes, and emit() appends each produced statement to the scope held in current.
 * function() and classDeclaration() emit their scope into the enclosing one, then switch current
 * to it for the body and restore it after. Names bound by require, import or destructuring of an
 * import are kept in imported, and read() later replaces those names with the module's SymbolNode.
 * Module requests are resolved to files by resolve() as they are met, and positions map back
 * through the transpiler's source map when one exists.
 */
package via;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.javascript.rhino.Node;
import com.google.javascript.rhino.Token;
import com.lorlerix.transpiler.Transpiler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Turns the Closure tree of one (transpiled) JavaScript file into the scope tree of the analysis: a
 * DirectoryNode for the file, MethodNode and ClassDeclaration scopes for functions and classes, and
 * the statements of each scope as assignments, calls, imports and returns. Branches and loops are
 * read as straight code, every branch after the other. Function expressions are also declared as
 * statements of the scope they appear in, so they can be found by name; require() and import become
 * SymbolNode imports of the file they resolve to. Positions are lines of the original source.
 */
public final class ParseContext {

    /** variable that carries the exports of a file */
    static final String EXPORTS = "exports";
    /** variable that carries the return value of a function */
    static final String RETURN = "$return";
    /**
     * Tried in this order: the empty extension first, so a request naming an existing file takes
     * it as is; "./util" with both util.js and util.ts beside it takes util.js.
     */
    private static final List<String> EXTENSIONS = Arrays.asList("", ".js", ".jsx", ".ts", ".tsx", ".mjs", ".cjs", ".json");

    /** resolves module requests; node's own rules are used when it is null or finds nothing */
    public PathResolver resolver;
    /** the tokens met that the analysis can't read; non-empty fails the file */
    public final Set<String> unsupported = new TreeSet<>();
    /** the compiler's errors of the parse */
    private final Set<String> errors;
    private final Path source;
    private final Transpiler.Result transpiled;
    private Method2 current;
    /**
     * Names bound to a required module (or to a member of one): {path, member or null}. Reads of
     * these names become reads of the import itself, so functions see the module through them.
     */
    private final Map<String, String[]> imported = new HashMap<>();

    public ParseContext(Set<String> errors, Path source, Transpiler.Result transpiled) {
        this.errors = errors;
        this.source = source;
        this.transpiled = transpiled;
    }

    /**
     * Converts the root (SCRIPT) node into the file scope. The segment is left to the caller: the
     * statements are linked when the scope is analysed.
     */
    public Expression parse(Node root, SegmentList segment) {
        // A null root means the parse failed; the exception carries the errors set given to the
        // constructor.
        if (root == null) throw new ClosureParseException(errors);
        // The file scope is named in the same absolute, normalized form that resolve() gives
        // relative requests, so an import of this file names it the same way.
        DirectoryNode file = new DirectoryNode(source.toAbsolutePath().normalize().toString());
        file.addVariable(EXPORTS);
        file.context = new Context2();
        // current must point at the file before the first emit(), which adds to current's list.
        current = file;
        // the exports of a file are the file itself until something else is assigned to them
        emit(new SingleChildNode(file), root);
        Node body = root;
        // In an ES module the SCRIPT's first child is a MODULE_BODY holding the statements; in a
        // plain script they are the SCRIPT's own children.
        if (root.hasChildren() && root.getFirstChild().getToken() == Token.MODULE_BODY) body = root.getFirstChild();
        statements(body);
        return file;
    }

    // ---- statements

    private void statements(Node block) {
        for (Node child = block.getFirstChild(); child != null; child = child.getNext()) {
            statement(child);
        }
    }

    private void statement(Node n) {
        switch (n.getToken()) {
            case VAR:
            case LET:
            case CONST:
                declarations(n);
                break;
            case EXPR_RESULT:
                expressionStatement(n.getFirstChild());
                break;
            case FUNCTION:
                function(n, null);
                break;
            case CLASS:
                classDeclaration(n, null);
                break;
            case RETURN:
                // A bare return still emits a return, of a NoneLiteral2.
                Expression value = n.hasChildren() ? expression(n.getFirstChild(), null) : new NoneLiteral2();
                emit(new ReturnStatement(value), n);
                break;
            case IMPORT:
                importDeclaration(n);
                break;
            case EXPORT:
                for (Node child = n.getFirstChild(); child != null; child = child.getNext()) {
                    // Specifier lists, the string of a from clause and empty nodes carry no code
                    // and are skipped; anything else, such as the value of export default, is read
                    // as an expression statement.
                    if (child.isFunction() || child.isClass() || isDeclaration(child)) statement(child);
                    else if (!child.isExportSpecs() && !child.isStringLit() && !child.isEmpty()) expressionStatement(child);
                }
                break;
            case WITH:
                // Only the token is recorded; the object and body of the with statement are not
                // read.
                unsupported.add(n.getToken().name());
                break;
            case BLOCK:
            case IF:
            case FOR:
            case FOR_IN:
            case FOR_OF:
            case FOR_AWAIT_OF:
            case WHILE:
            case DO:
            case TRY:
            case CATCH:
            case SWITCH:
            case CASE:
            case DEFAULT_CASE:
            case LABEL:
            case THROW:
            case MODULE_BODY:
                // control flow is read as straight code: conditions, then every branch in turn
                for (Node child = n.getFirstChild(); child != null; child = child.getNext()) {
                    // In a block or module body every child is a statement; elsewhere, plain names
                    // such as a catch binding or a for-in variable are skipped, and other
                    // non-statements, such as an if condition, are read for their calls: if (f())
                    // {g();} emits f() and then g().
                    if (n.isBlock() || n.isModuleBody() || child.isBlock() || child.isCase() || child.isDefaultCase()
                            || isDeclaration(child) || isStatement(child)) statement(child);
                    else if (!child.isName() && !child.isLabelName()) expressionStatement(child);
                }
                break;
            default:
                // Break, continue, empty and debugger nodes reach here and carry nothing to read.
                if (!isStatement(n)) expressionStatement(n);
        }
    }

    private static boolean isDeclaration(Node n) {
        return n.isVar() || n.isLet() || n.isConst();
    }

    private static boolean isStatement(Node n) {
        switch (n.getToken()) {
            case EMPTY:
            case BREAK:
            case CONTINUE:
            case DEBUGGER:
            case LABEL_NAME:
                return true;
            default:
                return false;
        }
    }

    private void declarations(Node n) {
        // Each name joins the current scope even without an initializer; only names with one emit
        // an assignment, so let x; declares x and emits nothing.
        for (Node target = n.getFirstChild(); target != null; target = target.getNext()) {
            if (target.isName()) {
                current.declare(target.getString());
                // var m = require('./a') binds m to the whole module (member null), so later reads
                // of m become the module's SymbolNode.
                if (target.hasChildren() && isRequire(target.getFirstChild())) {
                    imported.put(target.getString(), new String[]{resolve(target.getFirstChild().getSecondChild().getString()), null});
                }
                // One level of member access from a whole-module name is followed: after the line
                // above, var f = m.run binds f to {path, "run"}; a name already bound to a member
                // is not followed further.
                String[] module = target.hasChildren() && target.getFirstChild().isGetProp() && target.getFirstChild().getFirstChild().isName()
                        ? imported.get(target.getFirstChild().getFirstChild().getString()) : null;
                if (module != null && module[1] == null) imported.put(target.getString(), new String[]{module[0], propertyName(target.getFirstChild())});
                if (target.hasChildren()) {
                    // The declared name is passed on so an anonymous function or class in the
                    // initializer takes it: const run = () => 1 gives a MethodNode named run.
                    assign(new TextNode(target.getString()), target.getFirstChild(), target.getString(), target);
                }
            } else if (target.isDestructuringLhs()) {
                Node pattern = target.getFirstChild();
                Node init = pattern.getNext();
                // Without an initializer the pattern's names are still declared, but destructure()
                // emits nothing for them.
                Expression value = init == null ? null : expression(init, null);
                destructure(pattern, value, target);
            }
        }
    }

    /** binds each name of an object or array pattern to the member of the value it takes */
    private void destructure(Node pattern, Expression value, Node at) {
        for (Node key = pattern.getFirstChild(); key != null; key = key.getNext()) {
            Node name = key.isStringKey() ? key.getFirstChild() : key;
            // A default, as in {a = 1}, is unwrapped to its name; nested patterns and rest entries
            // are not names and are skipped.
            if (name != null && name.isDefaultValue()) name = name.getFirstChild();
            if (name == null || !name.isName()) continue;
            current.declare(name.getString());
            if (value == null) continue;
            // For const {a: b} = require('./m'), the member is the key a, b is bound to {path of
            // m, "a"} and b = m.a is emitted; entries without a string key use their own name as
            // the member.
            String member = key.isStringKey() ? key.getString() : name.getString();
            if (value instanceof SymbolNode) imported.put(name.getString(), new String[]{((SymbolNode) value).getValue(), member});
            // copyTarget gives each binding its own TextNode or SymbolNode; values of other kinds
            // are shared by every binding.
            emit(new BinaryNode(new TextNode(name.getString()), new MemberExpression2(copyTarget(value), member)), at);
        }
    }

    private Expression copyTarget(Expression value) {
        if (value instanceof TextNode) return new TextNode(((TextNode) value).getText());
        if (value instanceof SymbolNode) return new SymbolNode(null, ((SymbolNode) value).getValue());
        return value;
    }

    private void expressionStatement(Node n) {
        if (n == null) return;
        // An assignment statement emits the assignment only, with no copy of its target made as a
        // value.
        if (n.isAssign()) {
            Expression target = expression(n.getFirstChild(), null);
            assign(target, n.getSecondChild(), nameOf(n.getFirstChild()), n);
            return;
        }
        Expression e = expression(n, null);
        // Only a call site that is not a scope is emitted: a function or class was already emitted
        // by function() or classDeclaration(), and any other value, such as a name or literal, is
        // dropped once its inner calls were emitted during conversion.
        if (e instanceof CallSite || e instanceof Method2 && !(e instanceof ValueNode)) {
            if (!(e instanceof Method2)) emit(e, n);
        }
    }

    private void assign(Expression target, Node valueNode, String name, Node at) {
        // The value is converted after the target and before the assignment is emitted; name lets
        // an anonymous function take the target's last name, so exports.run = function () {} gives
        // a function named run.
        Expression value = expression(valueNode, name);
        emit(new BinaryNode(target, value), at);
    }

    private void importDeclaration(Node n) {
        // The IMPORT node's children are the default name (or an empty node), the specifiers (a
        // list, a star or empty) and the module string.
        Node defaultName = n.getFirstChild();
        Node specs = defaultName.getNext();
        Node module = specs.getNext();
        String path = resolve(module.getString());
        // The import is emitted first, so an import with no bindings, like import './setup', still
        // appears in the scope.
        emit(new SymbolNode(null, path), n);
        if (defaultName.isName()) {
            current.declare(defaultName.getString());
            imported.put(defaultName.getString(), new String[]{path, null});
            emit(new BinaryNode(new TextNode(defaultName.getString()), new SymbolNode(null, path)), n);
        }
        if (specs.isImportStar()) {
            current.declare(specs.getString());
            imported.put(specs.getString(), new String[]{path, null});
            emit(new BinaryNode(new TextNode(specs.getString()), new SymbolNode(null, path)), n);
        } else if (specs.isImportSpecs()) {
            for (Node spec = specs.getFirstChild(); spec != null; spec = spec.getNext()) {
                // The first child is the exported name and the last the local one; import {a as b}
                // from './m' declares b, binds it to {path, "a"} and emits b = m.a.
                String importedName = spec.getFirstChild().getString();
                String local = spec.getLastChild().getString();
                current.declare(local);
                imported.put(local, new String[]{path, importedName});
                emit(new BinaryNode(new TextNode(local), new MemberExpression2(new SymbolNode(null, path), importedName)), n);
            }
        }
    }

    // ---- scopes

    private MethodNode function(Node n, String contextName) {
        Node nameNode = n.getFirstChild();
        String name = nameNode.getString();
        // An anonymous function takes the name it is assigned to or defined under, else a fresh
        // one.
        if (name == null || name.isEmpty()) name = contextName != null ? contextName : Method2.freshName();
        List<String> parameters = new ArrayList<>();
        for (Node p = nameNode.getNext().getFirstChild(); p != null; p = p.getNext()) {
            // Default values and rest parameters are unwrapped to their names; destructured
            // parameters are not names and add no parameter.
            Node param = p.isDefaultValue() || p.isRest() ? p.getFirstChild() : p;
            if (param != null && param.isName()) parameters.add(param.getString());
        }
        MethodNode method = new MethodNode(name, parameters);
        method.addVariable(RETURN);
        method.setParent(current);
        method.setPosition(position(n));
        // a function is a statement of the scope it is written in, where it can be found by name
        emit(method, n);
        Method2 outer = current;
        current = method;
        Node body = nameNode.getNext().getNext();
        // An arrow function with an expression body gets that expression as its single return
        // statement.
        if (body.isBlock()) statements(body);
        else emit(new ReturnStatement(expression(body, null)), body);
        current = outer;
        return method;
    }

    private ClassDeclaration classDeclaration(Node n, String contextName) {
        Node nameNode = n.getFirstChild();
        Node superclass = nameNode.getNext();
        ClassDeclaration declaration = new ClassDeclaration();
        String name = nameNode.isName() ? nameNode.getString() : contextName != null ? contextName : Method2.freshName();
        declaration.setName(name);
        declaration.setParent(current);
        declaration.setPosition(position(n));
        emit(declaration, n);
        // The superclass expression is converted before current switches, so names in it count as
        // references of the enclosing scope.
        if (!superclass.isEmpty()) declaration.addSuperclassExpression(expression(superclass, null));
        Method2 outer = current;
        current = declaration;
        for (Node member = superclass.getNext().getFirstChild(); member != null; member = member.getNext()) {
            // Methods, getters and setters become functions named by their key, so a getter and
            // setter of one property give two functions of the same name; other members are not
            // read.
            if (member.isMemberFunctionDef() || member.isGetterDef() || member.isSetterDef()) {
                function(member.getFirstChild(), member.getString());
            }
        }
        current = outer;
        return declaration;
    }

    // ---- expressions

    /**
     * Converts an expression; name is the name a function or class gets when it has none of its
     * own (the name it is assigned to).
     */
    private Expression expression(Node n, String name) {
        Expression e = convert(n, name);
        // A converter that set its own position, such as read() for an import, keeps it.
        if (e.getPosition() == null) e.setPosition(position(n));
        return e;
    }

    private Expression convert(Node n, String name) {
        switch (n.getToken()) {
            case NAME:
                // Each plain name read through here is recorded as a reference of the current
                // scope; names that read() turns into an import are not.
                current.addReference(n.getString());
                return new TextNode(n.getString());
            case THIS:
                return new TextNode("this");
            case SUPER:
                return new TextNode("super");
            case STRINGLIT:
            case TEMPLATELIT_STRING:
                return new StringLiteral2(n.getString());
            case TEMPLATELIT:
            case ADD:
                // Template and + expressions are read as an empty string: only the calls inside
                // are emitted, so "a" + f() emits f() and yields "".
                hoistCalls(n);
                return new StringLiteral2("");
            case NUMBER:
                // Numbers become the text of their double, so 1 reads as "1.0".
                return new StringLiteral2(String.valueOf(n.getDouble()));
            case TRUE:
                return new BooleanValue(true);
            case FALSE:
                return new BooleanValue(false);
            case NULL:
                return new NoneLiteral2();
            case FUNCTION:
                return function(n, name);
            case CLASS:
                return classDeclaration(n, name);
            case CALL:
            case OPTCHAIN_CALL:
                return call(n);
            case NEW:
                // the new object is read as its class (or constructor function): the call runs the
                // function, and a class's constructor runs too
                emit(call(n), n);
                MethodInvocation2 constructor = new MethodInvocation2(
                        new MemberExpression2(read(n.getFirstChild()), "constructor"), new ArrayList<>());
                emit(constructor, n);
                return read(n.getFirstChild());
            case GETPROP:
            case OPTCHAIN_GETPROP:
                // The receiver goes through read(), so readFile on a name bound to require('fs')
                // becomes member readFile of the module's SymbolNode.
                return new MemberExpression2(read(n.getFirstChild()), propertyName(n));
            case GETELEM:
            case OPTCHAIN_GETELEM:
                Node key = n.getSecondChild();
                hoistCalls(key);
                // A string key reads that member; any computed key, as in a[i], reads the member
                // "[]".
                return new MemberExpression2(expression(n.getFirstChild(), null), key.isStringLit() ? key.getString() : "[]");
            case OBJECTLIT:
                return objectLiteral(n);
            case ASSIGN:
                Expression target = expression(n.getFirstChild(), null);
                assign(target, n.getSecondChild(), nameOf(n.getFirstChild()), n);
                // The assignment is emitted and a fresh copy of its target is the value, so f(x =
                // g()) emits x = g() and then a call of f with x.
                return copyTarget(target);
            case COMMA:
                // (a(), b) emits a() and takes b as the value.
                statement(n.getFirstChild());
                return expression(n.getSecondChild(), name);
            case OR:
            case AND:
            case COALESCE:
            case HOOK:
                // either operand may be the value; the calls of the others still run
                for (Node child = n.getFirstChild(); child != n.getLastChild(); child = child.getNext()) {
                    expressionStatement(child);
                }
                return expression(n.getLastChild(), name);
            case CAST:
            case AWAIT:
            case YIELD:
                // Await and yield take the value of their operand; a bare yield is read as none.
                return n.hasChildren() ? expression(n.getFirstChild(), name) : new NoneLiteral2();
            default:
                // Any other expression, such as a comparison or typeof, yields "" after its calls
                // are emitted.
                hoistCalls(n);
                return new StringLiteral2("");
        }
    }

    /** the calls inside an expression whose value is not followed still run */
    private void hoistCalls(Node n) {
        for (Node child = n.getFirstChild(); child != null; child = child.getNext()) {
            expressionStatement(child);
        }
    }

    private Expression call(Node n) {
        Node callee = n.getFirstChild();
        // A require call yields the resolved module's SymbolNode instead of a MethodInvocation2.
        if (isRequire(n)) {
            return new SymbolNode(null, resolve(callee.getNext().getString()));
        }
        Expression receiver = read(callee);
        List<Expression> arguments = new ArrayList<>();
        for (Node arg = callee.getNext(); arg != null; arg = arg.getNext()) {
            // A spread argument such as ...xs becomes an UnpackArgument2 holding xs.
            if (arg.isSpread()) {
                UnpackArgument2 unpack = new UnpackArgument2();
                unpack.expression = expression(arg.getFirstChild(), null);
                arguments.add(unpack);
            } else {
                arguments.add(expression(arg, null));
            }
        }
        MethodInvocation2 invocation = new MethodInvocation2(receiver, arguments);
        invocation.setPosition(position(n));
        return invocation;
    }

    private static boolean isRequire(Node n) {
        Node callee = n.getFirstChild();
        // The child count includes the callee, so 2 means exactly one argument; require(name) and
        // require('a', b) stay ordinary calls.
        return n.isCall() && callee.isName() && "require".equals(callee.getString()) && n.getChildCount() == 2
                && callee.getNext().isStringLit();
    }

    /** an expression whose value is read: a name bound to a required module reads the import */
    private Expression read(Node n) {
        // module[1] null means the whole module; otherwise the name stands for that member, so
        // after import {join} from 'path', join reads as member join of the module.
        String[] module = n.isName() ? imported.get(n.getString()) : null;
        if (module == null) return expression(n, null);
        Expression e = module[1] == null ? new SymbolNode(null, module[0])
                : new MemberExpression2(new SymbolNode(null, module[0]), module[1]);
        e.setPosition(position(n));
        return e;
    }

    private Expression objectLiteral(Node n) {
        // An object with no entries, or with only computed keys or spreads, is an EmptyObjectNode.
        if (!n.hasChildren()) return new EmptyObjectNode();
        SymbolTable table = new SymbolTable();
        for (Node key = n.getFirstChild(); key != null; key = key.getNext()) {
            if (key.isStringKey() || key.isMemberFunctionDef() || key.isGetterDef() || key.isSetterDef()) {
                Node value = key.getFirstChild();
                // The key is passed as the name, so {run() {}} gives a function named run; a key
                // with no value child maps to a read of that name.
                table.addEntry(new TextNode(key.getString()), value == null
                        ? new TextNode(key.getString()) : expression(value, key.getString()));
            } else {
                // Other entries, such as computed keys and spreads, add no entry; only their calls
                // are emitted.
                hoistCalls(key);
            }
        }
        return table.children().isEmpty() ? new EmptyObjectNode() : table;
    }

    private static String propertyName(Node getprop) {
        Node second = getprop.getSecondChild();
        return second != null && second.isStringLit() ? second.getString() : getprop.getString();
    }

    /** the name an assigned function takes: the last name of the target */
    private static String nameOf(Node target) {
        if (target.isName()) return target.getString();
        // Targets that are neither a name nor a property, such as a[i], give null, so an assigned
        // anonymous function gets a fresh name.
        if (target.isGetProp()) return propertyName(target);
        return null;
    }

    private void emit(Expression statement, Node at) {
        if (statement instanceof CallSite) ((CallSite) statement).setResolved(true);
        if (statement.getPosition() == null) statement.setPosition(position(at));
        // The scope is the one current at emit time, not necessarily the one the node sits in.
        statement.setScope(current);
        current.expressions.add(statement);
    }

    private Position2 position(Node n) {
        int line = n.getLineno();
        int column = n.getCharno();
        if (transpiled != null && transpiled.getMapping() != null && line > 0) {
            try {
                // source map columns count from 1, Closure's from 0
                Integer original = transpiled.getMapping().getOriginalLine(line, Math.max(column, 0) + 1);
                if (original != null && original > 0) line = original;
            } catch (RuntimeException ignored) {
                // no mapping for that position: the transpiled line stands
            }
        }
        return new Position2(line, column);
    }

    // ---- modules

    /** the file a module request of this file stands for, or the request itself */
    private String resolve(String request) {
        Path from = source.toAbsolutePath().normalize();
        if (resolver != null) {
            // The resolver's answer is used only when it is a regular file; otherwise node's rules
            // below apply.
            Path resolved = resolver.resolve(request, from);
            if (resolved != null && Files.isRegularFile(resolved)) return resolved.toString();
        }
        Path found = null;
        if (request.startsWith(".") || request.startsWith("/")) {
            // From /p/src/a.js, "./util" is looked up as /p/src/util, then with each extension,
            // then as a directory; "/x" resolves to /x itself.
            found = asFileOrDirectory(from.getParent().resolve(request).normalize());
        } else {
            // Bare requests search node_modules in this file's directory and then each ancestor,
            // nearest first, stopping at the first hit; a candidate is tried only when it or its
            // .js sibling exists.
            for (Path dir = from.getParent(); dir != null && found == null; dir = dir.getParent()) {
                Path candidate = dir.resolve("node_modules").resolve(request);
                if (Files.exists(candidate) || Files.exists(candidate.resolveSibling(candidate.getFileName() + ".js"))) {
                    found = asFileOrDirectory(candidate);
                }
            }
        }
        // An unresolved request stays as written, so require('fs') with no node_modules/fs reads
        // as the module "fs".
        return found == null ? request : found.toString();
    }

    private static Path asFileOrDirectory(Path path) {
        for (String extension : EXTENSIONS) {
            // The extension is appended to the whole file name, so "lib.min" tries lib.min.js.
            Path file = path.resolveSibling(path.getFileName() + extension);
            if (Files.isRegularFile(file)) return file;
        }
        if (Files.isDirectory(path)) {
            Path packageJson = path.resolve("package.json");
            if (Files.isRegularFile(packageJson)) {
                try {
                    JsonObject pkg = JsonParser.parseString(new String(Files.readAllBytes(packageJson), StandardCharsets.UTF_8)).getAsJsonObject();
                    if (pkg.has("main") && pkg.get("main").isJsonPrimitive()) {
                        Path target = path.resolve(pkg.get("main").getAsString()).normalize();
                        // A main resolving to the package directory itself, such as ".", is
                        // skipped rather than followed on the same path.
                        Path main = target.equals(path) ? null : asFileOrDirectory(target);
                        if (main != null) return main;
                    }
                } catch (IOException | RuntimeException ignored) {
                    // an unreadable package.json falls back to index.js
                }
            }
            for (String extension : EXTENSIONS) {
                Path index = path.resolve("index" + extension);
                // The empty extension is skipped, so a file named just index is not taken;
                // index.js wins over index.ts.
                if (!extension.isEmpty() && Files.isRegularFile(index)) return index;
            }
        }
        // Null sends resolve() on to outer node_modules directories, or back to the request
        // itself.
        return null;
    }
}
