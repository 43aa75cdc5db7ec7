/*
 * Runs the jdeps command-line tool as an external process, which writes class-level dependency
 * .dot files for a starting location into an output directory. run builds and starts the command
 * through executeJdeps, then logs the command, a missing or nonzero exit code and any process
 * output. Subclasses can rewrite the class path through getClassPath before it is added. A timeout
 * is logged rather than thrown, so the result then holds a null exit code.
 */
package via;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import lorlerix.analysis.utils.MessageCode;
import lorlerix.analysis.utils.ViaLogger;

/**
 * {@link JDepsRunner} implementation that executes jdeps command line
 * utility.
 */
public class JdepsExecutor implements JDepsRunner {

    private static final ViaLogger logger = ViaLogger.INSTANCE;
    /**
     * Passed to jdeps as its -dotoutput directory, in canonical form.
     */
    protected final File dotOutputDir;
    private final boolean multiRelease;
    private final String jdepsPath;

    /**
     *
     * @param jdepsPath path to jdeps executable
     * @param outputDir output directory for .dot files
     * @param multiRelease whether to use --multi-release switch.
     */
    public JdepsExecutor(final String jdepsPath, final File outputDir, final boolean multiRelease) {
        this.dotOutputDir = outputDir;
        this.multiRelease = multiRelease;
        this.jdepsPath = jdepsPath;
    }

    @Override
    public final JDepsResult run(final String analyzedPackage, final String cpSource) {
        final JDepsResult result;
        try {
            result = executeJdeps(analyzedPackage, cpSource);
            final String message = String.join(" ", result.messages);
            logger.log("JDeps command: " + message);
            final Integer exitCode = result.exitCode;
            // A null code comes from a timeout in executeJdeps; a null or nonzero code is logged
            // as an error, but the result is still returned to the caller.
            if (null == exitCode || exitCode != 0) {
                logger.error("JDeps failed with exit code: " + exitCode);
            }
            final String output = result.output;
            if (output.length() > 0) {
                logger.log("Process output from JDeps command: " + output);
            }

        } catch (Exception e) {
            // Only an exception of exactly class IOException, not a subclass, whose text contains
            // error=2 adds the EUA145 message; every caught exception is rethrown.
            if (e.getClass().equals(IOException.class) && e.toString().contains("error=2")) {
                logger.error(MessageCode.EUA145, "", "");
            }
            throw e;
        }
        return result;
    }

    /**
     * Hook for subclasses; the default returns the class path unchanged, and a null or empty
     * result makes executeJdeps leave out -cp entirely.
     */
    protected String getClassPath(final String classPath) {
        return classPath;
    }


    private JDepsResult executeJdeps(final String startingDir, final String cpSource) {
        final List<String> startingPoints = Lists.newArrayList(startingDir);
        final List<String> command = new LinkedList<>();
        // On Windows the tool is started through cmd /c.
        if (PathNormalizer.isWindows()) {
            command.add("cmd");
            command.add("/c");
        }
        command.add(this.jdepsPath);
        if (this.multiRelease) {
            // --multi-release needs a release version, and 17 is always the one passed.
            command.add("--multi-release");
            command.add("17");
        }
        final String classPath = this.getClassPath(cpSource);
        if (!Strings.isNullOrEmpty(classPath)) {
            command.add("-cp");
            command.add(classPath);
        }
        // Example on Linux with multiRelease off, class path a.jar and starting dir d: jdeps -cp
        // a.jar -recursive -dotoutput <canonical out dir> -verbose:class d.
        command.add("-recursive");
        command.add("-dotoutput");
        command.add(PathNormalizer.canonicalPath(this.dotOutputDir));
        command.add("-verbose:class");
        command.addAll(startingPoints);
        final String[] commandArray = command.toArray(new String[0]);
        final ProcessRunner2 processRunner2 = new ProcessRunner2(commandArray);
        // 600000 ms is a ten-minute limit.
        processRunner2.timeoutMillis = 600000;
        Integer exitCode = null;
        try {
            exitCode = processRunner2.execute3();
        } catch (TimeoutException e) {
            ViaLogger.getInstance().error("Timeout in Jdeps command.", e);
        }
        return new JDepsResult(exitCode, processRunner2.output, processRunner2.executor.getCommand());

    }

}
