package org.lorlerix.analysis.ar.nodes;

import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import lorlerix.analysis.utils.MessageCode;
import lorlerix.analysis.utils.ViaLogger;
import org.lorlerix.analysis.AnalysisNode;

import via.AnalysisContext;
import via.WrappedAnalysisException;

/**
 * An imported file that is parsed only when the analysis needs it. Until then it is not ready and
 * stands for the file by its path; once created it forwards to the parsed file.
 */
public class LazyARFile extends ARFile implements LazyType {
    /**
     * Parsed files by path, so every import of one path shares one parsed file.
     */
    private static final Map<String, ARFile> files = new ConcurrentHashMap<>();

    private final Path path;
    private final AnalysisContext context;
    private final Consumer<ARType> exitNotifier;
    private final Consumer<ARType> entryNotifier;
    private final Import importNode;

    public LazyARFile(Path path, AnalysisContext context, Consumer<ARType> exitNotifier, Consumer<ARType> entryNotifier, Import importNode) {
        this.path = path;
        this.context = context;
        this.exitNotifier = exitNotifier;
        this.entryNotifier = entryNotifier;
        this.importNode = importNode;
        // Set from the path, so getFilepath works before parsing.
        this.filepath = path.toString();
        // Only a trailing ".py" is removed. For example, "pkg/util.py" gives "util" and "run.pyw"
        // stays "run.pyw".
        this.name = path.getFileName().toString().replaceAll("\\.py$", "");
    }

    public static void cleanLazyARFileMapping() {
        files.clear();
    }

    /**
     * Parses the file and tells the solver that the import entered it. The import dispatches to it
     * when the importer's flow comes back to it, so the file's body never runs beside the importer's
     * code (the solver returns a callee's exit to the call on top of its one call stack).
     */
    public void createArFile() {
        // If another lazy file of the same path already parsed it, this one sends no entry notice.
        if (!isReady()) {
            ARFile file = load();
            entryNotifier.accept(file);
        }
    }

    private ARFile load() {
        // computeIfAbsent is atomic on a ConcurrentHashMap, so each path is parsed once even under
        // repeated or concurrent loads.
        return files.computeIfAbsent(path.toString(), p -> {
            try {
                return context.loadFile(p);
            } catch (WrappedAnalysisException e) {
                // A file that doesn't parse is reported and stands as an empty module, so its import has no targets.
                ViaLogger.getInstance().error(MessageCode.EUA275, "", String.format("Syntax error in file %s", e.getMessage()));
                ARFile skipped = new ARFile();
                skipped.filepath = p;
                // Takes this lazy file's name, the file name without ".py".
                skipped.name = name;
                // The empty file gets a cfg like a parsed one.
                skipped.initCfg();
                return skipped;
            }
        });
    }

    /**
     * Ready once the file of its path is parsed, by this or another lazy file of that path.
     */
    @Override
    public boolean isReady() {
        return files.containsKey(path.toString());
    }

    @Override
    public ARFile getWrapped() {
        // Null until the path is parsed.
        return files.get(path.toString());
    }

    public Import getImportNode() {
        return importNode;
    }

    @Override
    public ARFile getARFile() {
        // The getters below forward to the parsed file once there is one, else fall back to this
        // object's own state.
        return getWrapped() != null ? getWrapped() : this;
    }

    @Override
    public String getFilepath() {
        return filepath;
    }

    @Override
    public String getName() {
        return getWrapped() != null ? getWrapped().getName() : name;
    }

    @Override
    public ARTypeEntry getEntry() {
        // Null before parsing, like getExit.
        return getWrapped() != null ? getWrapped().getEntry() : null;
    }

    @Override
    public ARTypeExit getExit() {
        return getWrapped() != null ? getWrapped().getExit() : null;
    }

    /**
     * The solver analyzes the file when it dispatches the import to it: the file is parsed then,
     * and the import is registered as its caller so the file's exit returns to it.
     */
    @Override
    public AnalysisNode getAnalysisRoot() {
        if (!isReady()) {
            entryNotifier.accept(load());
        }
        // Non-null here, since load stores its non-null result under this path.
        return getWrapped().getAnalysisRoot();
    }

    @Override
    public List<ARType> getDeclarations() {
        return getWrapped() != null ? getWrapped().getDeclarations() : super.getDeclarations();
    }

    @Override
    public List<AbstractRepresentationNode> getCfg() {
        return getWrapped() != null ? getWrapped().getCfg() : super.getCfg();
    }

    @Override
    public Collection<AbstractRepresentationNode> getChildren() {
        return getWrapped() != null ? getWrapped().getChildren() : super.getChildren();
    }

    @Override
    public Set<ARType> getAccessibleTypes(String name) {
        return getWrapped() != null ? getWrapped().getAccessibleTypes(name) : super.getAccessibleTypes(name);
    }

    @Override
    public Set<String> getScope() {
        return getWrapped() != null ? getWrapped().getScope() : super.getScope();
    }

    @Override
    public List<VariableName> getOutData() {
        return getWrapped() != null ? getWrapped().getOutData() : super.getOutData();
    }

    @Override
    public Set<ARType> getTargets() {
        // No targets until parsed.
        return getWrapped() != null ? getWrapped().getTargets() : java.util.Collections.emptySet();
    }

    /**
     * Lazy files of one path are equal, so the solver's repeated resolution of an import does not
     * grow the states.
     */
    @Override
    public boolean equals(Object o) {
        // Only the path counts, not the context, notifiers or import node. A plain ARFile of the
        // same path is never equal.
        return o instanceof LazyARFile && ((LazyARFile) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        // ", ready" marks a parsed file.
        return "LazyARFile{" + path + (getWrapped() != null ? ", ready" : "") + '}';
    }
}
