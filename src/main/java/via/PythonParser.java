package via;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.typeadapters.RuntimeTypeAdapterFactory;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/**
 * An implementation of a language parser for Python, using a {@link
 * ParserProcess} object to run a script that returns the tree as JSON.
 */
public final class PythonParser extends LanguageParser {
    private final File pythonDir;
    private final Consumer<String> outputListener2;

    /**
     * The process that returns the trees to this parser.
     */
    private ParserProcess process;

    /**
     * The Python executable name.
     */
    private String pythonCommand;

    /**
     * The import paths passed to the parser process.
     */
    private String parentPath;
    private static final String SYNTAX_ERROR = "SyntaxError";
    private static String RUN_BAT = "run.bat";
    private static String RUN_SH = "run.sh";

    /** the folder of the parser's run.sh (src/main/resources/python), when not ./python */
    public static final String PARSER_PROPERTY = "lorlerix.python.parser";

    protected PythonParser(Consumer<String> consumer) {
        this.pythonDir = new File(System.getProperty(PARSER_PROPERTY, "python"));
        this.outputListener2 = consumer;
    }

    /**
     * Maps the JSON type tags to node classes. The "literalType" field picks the literal subclass,
     * and "node_type" picks the scope or node subclass.
     */
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapterFactory(RuntimeTypeAdapterFactory
                    .of(ValueNode.class, "literalType")
                    .registerSubtype(LongLiteral2.class, "INT")
                    .registerSubtype(StringLiteral2.class, "STR")
                    .registerSubtype(StringValue.class, "BYTES")
                    .registerSubtype(BooleanValue.class, "BOOL")
                    .registerSubtype(NoneLiteral2.class, "NONE")
                    .registerSubtype(FloatValue.class, "FLOAT")
            )
            .registerTypeAdapterFactory(RuntimeTypeAdapterFactory
                    .of(Method2.class, "node_type")
                    .registerSubtype(DirectoryNode.class, "FILE")
                    .registerSubtype(ClassDeclaration.class, "CLASS")
                    .registerSubtype(MethodNode.class, "METHOD")
            )
            .registerTypeAdapterFactory(RuntimeTypeAdapterFactory
                    .of(Expression.class, "node_type")
                    .registerSubtype(DirectoryNode.class, "FILE")
                    .registerSubtype(MethodNode.class, "METHOD")
                    .registerSubtype(ClassDeclaration.class, "CLASS")
                    .registerSubtype(ValueNode.class, "LITERAL")
                    .registerSubtype(TextNode.class, "IDENTIFIER")
                    .registerSubtype(BinaryNode.class, "ASSIGNMENT")
                    .registerSubtype(BinaryExtNode.class, "DEFAULT_ASSIGNMENT")
                    .registerSubtype(UnpackArgument2.class, "UNPACK_ARG")
                    .registerSubtype(SymbolNode.class, "IMPORT")
                    .registerSubtype(QualifiedSymbolNode.class, "IMPORT_ALL")
                    .registerSubtype(MemberExpression2.class, "MEMBER_EXPRESSION")
                    .registerSubtype(CompoundNode.class, "COMPOSITE")
                    .registerSubtype(ReturnStatement.class, "RETURN")
                    .registerSubtype(MethodInvocation2.class, "METHOD_INVOCATION")
                    .registerSubtype(TypeIdentifier2.class, "TYPE_IDENTIFIER")
                    .registerSubtype(EmptyNode.class, "EXPORT_LIST")
            )
            .create();

    /** {@inheritDoc} */
    @Override
    protected final DirectoryNode parseSource(Path filepath) {
        // The command and process are created on first use, then reused for later files.
        if (this.pythonCommand == null)
            this.pythonCommand = DependencyHashes
                    .pickByOs("python", "python3");

        if (this.process == null) {
            String scriptPath = DependencyHashes.resolveScript(DependencyHashes.pickByOs
                    (this.pythonDir + File.separator + RUN_BAT, this.pythonDir
                            + File.separator + RUN_SH));

            ParserProcess parser = new ParserProcess
                    (scriptPath, this.outputListener2);

            // Only the shell script gets the Python command as an argument.
            if (scriptPath.endsWith(RUN_SH)) {
                List<String> python = Collections
                        .singletonList(this.pythonCommand);
                parser.arguments.addAll(python);
            }

            this.process = parser;
        }

        // parentPath may be null when parse(String, boolean) is called directly.
        String output = process.run(filepath.toString(), parentPath);

        NodeGraphBuilder graphBuilder = this.gson.fromJson(output, NodeGraphBuilder
                .class);

        // Builds the node graph before returning. The root is only usable once it is linked.
        graphBuilder.build(graphBuilder.root);
        return graphBuilder.root;
    }

    /**
     * Marks every {@code __init__} method defined in a class as an entry
     * point.
     *
     * @param file The scope whose nodes are checked
     */
    @Override
    protected final void postProcess(Method2 file) {
        file.getNodes().forEach(child -> {
            if (child instanceof MethodNode && child.getParent()
                    instanceof ClassDeclaration) {
                MethodNode method = (MethodNode) child;
                // Only methods whose parent is a class count.
                if (method.getName().equals("__init__"))
                    ((MethodNode) child).markEntryPoint();
            }
        });
    }

    /**
     * Parses a Python file using the given import paths.
     *
     * @param filename The relative or absolute filepath pointing to the script
     *                 containing the entry point to the file to be scanned
     * @param rootDir  The import paths passed to the parser process
     * @return Root node after AST analysis
     */
    public final DirectoryNode parseWithRoot(String filename, String rootDir) {
        this.parentPath = rootDir;
        // Goes through the base parse, not this class's override, so the import paths given here
        // are not replaced by loaded ones.
        return super.parse(filename);
    }

    /** {@inheritDoc} */
    @Override
    public final DirectoryNode parse(String entry) {
        // Loads import paths from the entry file's folder, suppressing errors, before parsing. The
        // cache is not refreshed.
        String entryDir = (new File(entry)).getParent();
        PythonPath.ignoreErrors = true;

        String pythonCmd = this.pythonCommand != null ? this.pythonCommand :
                DependencyHashes.pickByOs("python", "python3");

        this.parentPath = PythonPath.loadImports(pythonCmd, entryDir);
        return this.parseFile(Paths.get(entry), false);
    }

    /** {@inheritDoc} */
    @Override
    protected final boolean isSyntaxError(Exception exception) {
        // A Python syntax error shows up as a PythonException cause whose output contains
        // "SyntaxError".
        return exception.getCause() != null &&
                exception.getCause() instanceof PythonException &&
                ((PythonException) exception.getCause()).output
                        .contains(SYNTAX_ERROR);
    }
}
