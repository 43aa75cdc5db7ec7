/*
 * For jar, war and ear apps, checks that Java runtime libraries can be located; any other app
 * passes. Any failure sets the single JAVA_HOME message that getErrorMessage returns.
 */
package via;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public final class JavaRuntimeScanner extends AbstractLanguageScanner {
    private String errorMessage;
    private final EnvironmentReader environment;

    public JavaRuntimeScanner(EnvironmentReader environment) {
        this.environment = environment;
    }


    private boolean checkRuntimeLibraries() {
        final String libs;
        // A 1.8 runtime lists its libraries in sun.boot.class.path; any other version instead
        // lists the jmods folder under JAVA_HOME, joined with the path separator like the boot
        // path.
        if (!environment.getSystemProperty("java.specification.version").equals("1.8")) {
            final String javaHome = environment.getEnv("JAVA_HOME");
            if (javaHome == null) {
                reportMisconfiguredJavaHome();
                return false;
            }
            try {
                libs = Files.list(Paths.get(javaHome, "jmods"))
                        .map(Path::toString)
                        .collect(Collectors.joining(File.pathSeparator));
            } catch (IOException e) {
                reportMisconfiguredJavaHome();
                return false;
            }
        } else {
            libs = environment.getSystemProperty("sun.boot.class.path");
        }
        if (libs == null) {
            reportMisconfiguredJavaHome();
            return false;
        }
        String[] libraries = libs.split(File.pathSeparator);
        final List<String> filtered = new ArrayList<>();

        // Only existing .jar or .jmod entries count; for example, a boot path of rt.jar plus a
        // classes folder keeps just rt.jar, and only if that file exists.
        for (final String library : libraries) {
            if (library.endsWith(".jar") || library.endsWith(".jmod")) {
                if (new File(library).exists()) {
                    filtered.add(library);
                }
            }
        }


        if (filtered.isEmpty()) {
            reportMisconfiguredJavaHome();
            return false;
        }

        return true;
    }

    private void reportMisconfiguredJavaHome() {
        errorMessage = String.format("%s", "JAVA_HOME is not properly configured. Please set JAVA_HOME environment variable.");
    }

    @Override
    public final boolean isValid() {
        // && binds tighter than ||, so a null path, or one not ending in .jar, .war or .ear after
        // lowercasing, skips the check; for example, app.WAR is checked while app.zip passes.
        boolean pathNotRequiredToBeChecked = appPath == null || !appPath.toLowerCase().endsWith(".jar") && !appPath.toLowerCase().endsWith(".war") && !appPath.toLowerCase().endsWith(".ear");
        if (pathNotRequiredToBeChecked) {
            return true;
        }
        return checkRuntimeLibraries();
    }

    @Override
    public final String getErrorMessage() {
        return errorMessage;
    }
}
