package org.lorlerix.analysis.ar.nodes;

import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.lorlerix.analysis.AnalysisNode;

import via.AnalysisContext;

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
    private ARFile wrapped;

    public LazyARFile(Path path, AnalysisContext context, Consumer<ARType> exitNotifier, Consumer<ARType> entryNotifier, Import importNode) {
        this.path = path;
        this.context = context;
        this.exitNotifier = exitNotifier;
        this.entryNotifier = entryNotifier;
        this.importNode = importNode;
        this.filepath = path.toString();
        this.name = path.getFileName().toString().replaceAll("\\.py$", "");
    }

    public static void cleanLazyARFileMapping() {
        files.clear();
    }

    /**
     * Parses the file, then tells the solver that the import entered it and may dispatch to it.
     */
    public void createArFile() {
        if (wrapped != null) {
            return;
        }
        wrapped = files.computeIfAbsent(path.toString(), p -> context.loadFile(p));
        entryNotifier.accept(wrapped);
        exitNotifier.accept(wrapped);
    }

    @Override
    public boolean isReady() {
        return wrapped != null;
    }

    @Override
    public ARFile getWrapped() {
        return wrapped;
    }

    public Import getImportNode() {
        return importNode;
    }

    @Override
    public ARFile getARFile() {
        return wrapped != null ? wrapped : this;
    }

    @Override
    public String getFilepath() {
        return filepath;
    }

    @Override
    public String getName() {
        return wrapped != null ? wrapped.getName() : name;
    }

    @Override
    public ARTypeEntry getEntry() {
        return wrapped != null ? wrapped.getEntry() : null;
    }

    @Override
    public ARTypeExit getExit() {
        return wrapped != null ? wrapped.getExit() : null;
    }

    @Override
    public AnalysisNode getAnalysisRoot() {
        return wrapped.getAnalysisRoot();
    }

    @Override
    public List<ARType> getDeclarations() {
        return wrapped != null ? wrapped.getDeclarations() : super.getDeclarations();
    }

    @Override
    public List<AbstractRepresentationNode> getCfg() {
        return wrapped != null ? wrapped.getCfg() : super.getCfg();
    }

    @Override
    public Collection<AbstractRepresentationNode> getChildren() {
        return wrapped != null ? wrapped.getChildren() : super.getChildren();
    }

    @Override
    public Set<ARType> getAccessibleTypes(String name) {
        return wrapped != null ? wrapped.getAccessibleTypes(name) : super.getAccessibleTypes(name);
    }

    @Override
    public Set<String> getScope() {
        return wrapped != null ? wrapped.getScope() : super.getScope();
    }

    @Override
    public List<VariableName> getOutData() {
        return wrapped != null ? wrapped.getOutData() : super.getOutData();
    }

    @Override
    public Set<ARType> getTargets() {
        return wrapped != null ? wrapped.getTargets() : java.util.Collections.emptySet();
    }

    @Override
    public String toString() {
        return "LazyARFile{" + path + (wrapped != null ? ", ready" : "") + '}';
    }
}
