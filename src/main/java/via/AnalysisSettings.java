/*
 * Holds the settings of one analysis run: language, analysis level, engine, timeouts, paths and
 * environment. The constructor fills in the engine default and two timeouts; the other public
 * fields are set by callers. The dots path is derived from outputDirectory, and prepareDirectories
 * creates both on disk.
 */
package via;

import com.google.common.collect.Sets;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import lorlerix.analysis.utils.ViaLogger;

public final class AnalysisSettings {
    /**
     * Levels for which usesDeepAnalysis reports true; any other mode, including null, gives false.
     */
    private static final Set<AnalysisLevel> DEEP_MODES = Sets.newHashSet(AnalysisLevel.DEEP, AnalysisLevel.JAVA_TYPE);
    public final String language;
    /**
     * Keyed by language, but the constructor stores only the entry for this.language, which
     * getEngine reads back.
     */
    private final Map<String, Node3> engines = new HashMap<>();
    public AnalysisLevel mode;
    public int timeoutMillis = 120000;
    public int fullTimeoutMillis;
    public int warnTimeoutMillis;
    public Map<String, String> environment;
    /**
     * Engine parameters by name; "euaCx100" overrides callGraphTimeout.
     */
    public Map<String, String> parameters;
    /**
     * How long one JavaScript call graph may take to build, in milliseconds.
     */
    public int callGraphTimeout = 120000;
    /**
     * Resolved once at construction, so it is an "out" folder below the logger's log directory;
     * the dots folder becomes its sibling.
     */
    public String outputDirectory = ViaLogger.getInstance().getEUALogsDirectory().toString() + File.separator + "out";
    public boolean debug;
    private String dotsPath;
    public String runtimePath;
    public String scratchPath;
    public String altPath;
    public String jdepsExecutable;
    public String toolsPath;

    public AnalysisSettings(String language, AnalysisLevel mode, Node3 engine) {
        this.language = language;
        // Without an explicit engine, python gets an IntValue of 120000 and every other language
        // 240000.
        if (engine == null) {
            if (language.equals("python")) {
                this.engines.put(language, new IntValue(120000));
            } else {
                this.engines.put(language, new IntValue(240000));
            }
        } else {
            this.engines.put(language, engine);
        }
        this.mode = mode;
        this.fullTimeoutMillis = 240000;
        this.warnTimeoutMillis = 180000;
        this.debug = false;
    }

    public final String getDotsPath() {
        // Computed on the first call and kept, so changing outputDirectory afterwards does not
        // move the dots path.
        if (this.dotsPath == null) {
            this.dotsPath = this.resolveDotPath("dots");
        }

        return this.dotsPath;
    }

    public final String resolveDotPath(String name) {
        try {
            // getCanonicalPath removes the "..", so an output directory of /logs/out gives
            // /logs/dots for the name "dots".
            return Paths.get(this.outputDirectory + File.separator, "../" + name).toFile().getCanonicalPath();
        } catch (IOException e) {
            ViaLogger.getInstance().error("Failed to create dot directory: " + e.getMessage());
            // The caller gets a relative placeholder name rather than an exception.
            return "wrong-" + name + "-folder";
        }
    }

    /**
     * Creates the output and dots directories when they are missing.
     */
    public final void prepareDirectories() throws IOException {
        // createDirectories also makes missing parents and does nothing if the directory exists.
        Files.createDirectories(Paths.get(this.outputDirectory));
        Files.createDirectories(Paths.get(this.getDotsPath()));
    }

    public final Node3 getEngine() {
        return this.engines.get(this.language);
    }

    public final Optional<String> findProperty(String key) {
        return this.environment != null ? Optional.ofNullable(this.environment.get(key)) : Optional.empty();
    }

    public final boolean isMode(AnalysisLevel level) {
        return level.equals(this.mode);
    }

    public final boolean usesDeepAnalysis() {
        return DEEP_MODES.contains(this.mode);
    }

    public final String getJdepsCommand() {
        // An explicitly set jdepsExecutable always wins; otherwise the bare command name for the
        // platform is returned.
        if (this.jdepsExecutable != null) {
            return this.jdepsExecutable;
        } else {
            return PathNormalizer.isWindows() ? "jdeps.exe" : "jdeps";
        }
    }
}
