/*
 * Mutable settings for one analysis run: language, directory, parser, context, callbacks and
 * filters. Both listeners default to no-ops, while the filters and working path start null.
 */
package via;

import java.io.File;
import java.nio.file.Path;
import java.util.function.Consumer;
import java.util.function.Predicate;

public final class AnalysisOptions {

    public Language2 module;
    public File directory;
    public AnalysisContext3 options = new AnalysisContext3();
    public LanguageParser resolverFactory;
    public Consumer<String> errorListener = (s) -> {};
    public Predicate<ProgressState> depthListener = (s) -> false;
    public java.nio.file.Path workingPath;

    public Predicate<java.io.File> sourceFilter;
    public Predicate<Path> pathListener;
}
