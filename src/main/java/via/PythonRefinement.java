/*
 * Python analyzer: it builds the file analyzer over a selected set of files, resolves file names
 * against a canonical root, gathers declared types from a parsed file, and parses vulnerable
 * element strings into MatchCriteria.
 */
package via;

import com.google.common.collect.Queues;
import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.lorlerix.analysis.ar.nodes.ARClass;
import org.lorlerix.analysis.ar.nodes.ARFile;
import org.lorlerix.analysis.ar.nodes.ARType;

import lorlerix.via.api.vulnerability.mapping.VulnerableElement;

public final class PythonRefinement extends BaseAnalyzer2 {
    @Override
    protected final FileAnalyzer createCallGraph(Set<String> filePaths, Consumer<String> processingErrorHandler, Predicate<TypeSetHolder> matchFilter) {
        return FileAnalyzer.create(AnalysisContext2.Python, new File(projectName), logAndSelectFiles(filePaths), processingErrorHandler, builder, matchFilter);
    }

    @Override
    protected final String toRelativePath(String fileName, File root) {
        try {
            // Returns an absolute path, e.g. canonical root "/p" and "a/b.py" give "/p/a/b.py";
            // the IOException getCanonicalPath may throw is passed on unchecked.
            return Paths.get(root.getCanonicalPath(), fileName).toAbsolutePath().toString();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private PredicateFilter logAndSelectFiles(Set<String> filePaths) {
        try {
            // A failure while serializing or logging the file list is swallowed so that file
            // selection still runs.
            logger.log("Rough set of files: " + new Gson().toJson(filePaths));
        } catch (Throwable ignored) {
        }
        return PathFilterRouter.pathFilter(filePaths);
    }

    @Override
    protected final Set<ARType> getArTypes(ARFile parsedFile) {
        // collects all declared types except classes and files
        ArrayDeque<ARType> deque = Queues.newArrayDeque();

        // Breadth-first walk from the file; classes and files are not collected themselves, but
        // their declarations are still queued, so functions nested inside classes are found.
        deque.add(parsedFile);
        Set<ARType> arTypes = new HashSet<>();
        while (!deque.isEmpty()) {
            ARType obj = deque.poll();
            boolean isArClass = obj instanceof ARClass;
            boolean isArFile = obj instanceof ARFile;
            if (!(isArClass || isArFile)) {
                arTypes.add(obj);
            }
            deque.addAll(obj.getDeclarations());
        }
        return arTypes;
    }

    @Override
    protected final MatchCriteria createElementInfo(VulnerableElement element) {
        String elementsString = element.getElement();
        String differentiator = null;
        String function;
        // The layout is resource@@@function%%% or resource@@@function&&&differentiator%%%; e.g.
        // "a.py@@@f&&&x%%%" gives resource "a.py", function "f" and differentiator "x".
        if (elementsString.contains("&&&")) {
            function = extractBetween(elementsString, "@@@", "&&&");
            differentiator = extractBetween(elementsString, "&&&", "%%%");
        } else {
            function = extractBetween(elementsString, "@@@", "%%%");
        }
        // A string without "@@@" makes indexOf return -1 and substring throw.
        String resource = elementsString.substring(0, elementsString.indexOf("@@@"));
        return new MatchCriteria(resource, function, differentiator, new DefaultTargetMatcher());
    }

    private static String extractBetween(String source, String start, String end) {
        String ret = null;
        // split takes a regex, and none of the markers used here contains a special character; the
        // result is the text after the last start marker, cut at the first end marker.
        String[] splitStart = source.split(start);
        if (splitStart.length > 0) {
            ret = splitStart[splitStart.length - 1].split(end)[0];
        }
        return ret;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
