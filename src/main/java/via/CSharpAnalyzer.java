package via;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;

/**
 * The type-inference engine's rules for C#, whose sources DotNetParser parses. The files of a project
 * see each other's types without imports, so every C# source of the application (as the source
 * filter takes it) is a root the solver looks names up in; a class called is expanded to its
 * constructors, the entry points that DotNetParser marks.
 */
public final class CSharpAnalyzer extends TypeInferenceBase {

    private final FileSource sources;

    public CSharpAnalyzer(String rootPath, AnalysisContext3 options, LanguageParser parser, Predicate<File> sourceFilter) {
        super(options, parser);
        // Each use of the source lists the tree again, so files added later are seen; sorting by
        // path keeps the order of the roots the same from run to run.
        this.sources = () -> FileUtils.listFiles(new File(rootPath), new String[]{"cs"}, true).stream()
                .filter(sourceFilter).sorted().collect(Collectors.toList());
    }

    @Override
    public TypeResolver<Method2> createTypeResolver() {
        return new HashSetResolver(getSolver());
    }

    @Override
    public List<ParamBinding<Method2>> bindArguments(MethodNode domain, MethodInvocation2 call, List<Set<Method2>> arguments) {
        return new ArgumentMatcher().bindArguments(domain, call, arguments);
    }

    @Override
    public boolean isVisible(Method2 method) {
        // Every C# method counts as visible: access modifiers are not checked.
        return true;
    }

    @Override
    protected FileSource getRoots() {
        return sources;
    }
}
