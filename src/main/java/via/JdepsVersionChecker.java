/*
 * Checks the jdeps tool by running it with -version and parsing the output. isValid rejects JDK 11
 * releases below 11.0.2 and accepts other parseable majors, while isJava10OrNewer runs jdeps again
 * and tests the major number. Parsing tries each output line against a legacy 1.x pattern and then
 * a plain one, returning -1 when nothing matches. configure does nothing, and getErrorMessage
 * returns an empty string when no reason was set.
 */
package via;

import com.google.common.base.Strings;

import java.io.UncheckedIOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.apache.commons.io.IOUtils;

import lorlerix.analysis.utils.ViaLogger;

public final class JdepsVersionChecker implements LanguageScanner {

    private static final ViaLogger logger = ViaLogger.getInstance();

    private String failureReason;
    private Map<String, String> environment;
    private final String jdepsPath;

    public JdepsVersionChecker(String jdepsPath) {
        this.jdepsPath = jdepsPath;
        this.environment = new HashMap<>();
    }

    @Override
    public final boolean isValid() {
        final String version = queryVersion();
        // A timeout or no output fails validation with a fixed reason.
        if (version == null) {
            failureReason = "failed to get jdeps version";
            return false;
        }

        final int major = parseVersionComponent(version, VersionComponent.MAJOR);
        final boolean isJava11 = major == 11;

        // only JDK 11 or an unparseable version needs a closer look
        final boolean differentJavaRelease = !isJava11 && major != -1;
        // For example, 1.8.0_191 parses to major 8 and 17.0.2 to major 17; both are accepted
        // without further checks.
        if (differentJavaRelease) {
            return true;
        }

        final int minor = parseVersionComponent(version, VersionComponent.MINOR);
        // Any minor other than 0 fails here without setting a reason, so getErrorMessage then
        // returns an empty string. This includes -1 from unparseable output; for example, 11.1.0
        // fails here.
        if (minor != 0) {
            return false;
        }

        final int patch = parseVersionComponent(version, VersionComponent.PATCH);
        // For example, 11.0.1 gives patch 1 and fails with the message, 11.0.2 passes, and 11.0
        // has no patch group, so it yields -1 and passes.
        if (patch < 2 && patch != -1) {
            failureReason = "Cannot run analysis with JDeps version 11 below 11.0.2. Version: " + version;
            return false;
        }

        return true;
    }

    @Override
    public final void configure(Map<String, Object> scanConfig) {
        // method intentionally left blank
    }

    @Override
    public final String getErrorMessage() {
        return Strings.nullToEmpty(failureReason);
    }

    private int detectMajorVersion() {
        final String versionString = queryVersion();
        return parseVersionComponent(versionString, VersionComponent.MAJOR);
    }

    /**
     * Extracts the version.
     * <p>
     * Examples:
     * 8.0.191 => major=8, minor=0, patch=191
     * 11.0.9.1 => major=11, minor=0, patch=9
     *
     * @param versionString jdeps version
     * @param component     may be {@link VersionComponent#MAJOR}, {@link VersionComponent#MINOR} or {@link VersionComponent#PATCH}
     * @return the version part; -1 if cannot be parsed
     */
    private static int parseVersionComponent(String versionString, VersionComponent component) {
        if (versionString != null) {
            // the output may span several lines; each line is tried in turn
            final String[] versionParts = splitLines(versionString).toArray(new String[0]);
            for (String versionPart : versionParts) {
                // The legacy pattern takes the number after "1." as the major, so 1.8.0_191 gives
                // 8, 0 and 191. A line that gives no value falls to the plain pattern and then to
                // the next line.
                Integer version = VersionParser.matchVersionPart(versionPart, "^1\\.(\\d+)(\\.(\\d+)(_(\\d+).*)?)?$", component);
                if (version != null) {
                    return version;
                }
                version = VersionParser.matchVersionPart(versionPart, "^(\\d+)(\\.(\\d+)(\\.(\\d+).*)?)?$", component);
                if (version != null) {
                    return version;
                }
            }
        }
        logger.error("Unable to parse jdeps " + component.toString().toLowerCase() + "version: " + versionString);
        return -1;
    }

    private static List<String> splitLines(String versionString) {
        List<String> lines = new LinkedList<>();
        try {
            // A failed read leaves an empty list, so parsing finds no lines and returns -1.
            lines = IOUtils.readLines(new StringReader(versionString));
        } catch (UncheckedIOException e) {
            logger.error("Unable to read lines: " + versionString);
        }

        return lines;
    }

    private String queryVersion() {
        // Each call starts a new jdeps -version process, so isValid and isJava10OrNewer each run
        // one.
        ProcessRunner2 pr = new ProcessRunner2(new String[]{jdepsPath, "-version"});
        pr.executor.environment(environment);
        try {
            pr.execute3();
        } catch (TimeoutException e) {
            logger.error("Timeout when getting jdeps version", e);
            return null;
        }
        if (pr.output == null) {
            return null;
        }

        final String jdepsVersion = pr.output.trim();

        for (String envName : environment.keySet()) {
            pr.executor.getEnvironment().remove(envName);
        }

        logger.safeLogInfo("jdeps version: ", jdepsVersion);

        return jdepsVersion;
    }

    public final boolean isJava10OrNewer() {
        int javaMajorVersion = detectMajorVersion();
        // Unparseable output gives -1 and so false; 1.8 output maps to 8 and also gives false.
        return javaMajorVersion > 9;
    }
}
