package org.lorlerix.agent.dependency.resolver.nuget;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.lorlerix.utils.Pair;
import org.lorlerix.utils.logger.LoggerFactory;

/**
 * Helpers for .csproj files: their MSBuild output folder, and turning such a folder, which may
 * still hold $(...) variables, into a search folder and an ant pattern.
 */
public class NugetUtils {

    private static final Logger logger = LoggerFactory.getLogger(NugetUtils.class);
    /**
     * \1 requires the closing tag to match the opening one. Group 2 is the value without
     * surrounding spaces. Only the first match in the file is used, whichever of the two tags it
     * is.
     */
    private static final Pattern OUT_DIR = Pattern.compile("<(OutDir|OutputPath)>\\s*([^<]+?)\\s*</\\1>");
    private static final String VARIABLE_START = "$(";

    private NugetUtils() {
    }

    /**
     * Reads the first OutDir (or OutputPath) of the .csproj; the project folder variables are
     * replaced and a relative folder is taken from the project folder. Other variables stay.
     */
    public static MsBuildVars retrieveMsBuildVars(String csprojPath) {
        MsBuildVars vars = new MsBuildVars();
        Path projectDir = Paths.get(csprojPath).toAbsolutePath().getParent();
        try {
            Matcher matcher = OUT_DIR.matcher(new String(Files.readAllBytes(Paths.get(csprojPath))));
            if (matcher.find()) {
                // Backslashes become slashes first, so Windows paths also resolve here.
                // $(ProjectDir) gets a trailing slash and $(MSBuildProjectDirectory) does not:
                // "$(ProjectDir)bin" gives "/p/bin".
                String outDir = matcher.group(2).replace('\\', '/')
                        .replace("$(MSBuildProjectDirectory)", projectDir.toString())
                        .replace("$(ProjectDir)", projectDir + "/");
                // A value that starts with an unreplaced variable, e.g. "$(SolutionDir)out",
                // cannot be resolved here and is left for toAntPattern.
                if (!Paths.get(outDir).isAbsolute() && !outDir.startsWith(VARIABLE_START)) {
                    outDir = projectDir.resolve(outDir).toString();
                }
                vars.setOutDir(outDir);
            }
        } catch (IOException e) {
            // The caller then gets an MsBuildVars whose outDir is null.
            logger.debug("retrieveMsBuildVars - failed reading {}: {}", csprojPath, e.getMessage());
        }
        return vars;
    }

    /**
     * Splits a folder at its first segment holding a variable: the segments before it are the
     * folder to search, each segment from there on matches any one folder, and the file name ends
     * the pattern: "/p/bin/$(Configuration)/net6.0" and "a.dll" give the folder "/p/bin" and the
     * pattern of "*", "net6.0" and "a.dll" joined by the separator.
     */
    public static Pair<String, String> toAntPattern(String dir, String fileName, char separator) {
        List<String> base = new LinkedList<>();
        List<String> pattern = new LinkedList<>();
        for (String segment : dir.replace('\\', '/').split("/")) {
            // Once a segment holds a variable, every later segment goes to the pattern, even a
            // segment without one.
            if (segment.contains(VARIABLE_START) || !pattern.isEmpty()) {
                pattern.add(segment.contains(VARIABLE_START) ? "*" : segment);
            } else {
                base.add(segment);
            }
        }
        pattern.add(fileName);
        String sep = String.valueOf(separator);
        String baseDir = String.join(sep, base);
        // A leading "/" splits off an empty first segment, so "/$(Out)/x" leaves one empty segment
        // whose join is "". The root is kept as the separator. A relative dir that starts with a
        // variable gives "".
        if (baseDir.isEmpty() && dir.startsWith("/")) {
            baseDir = sep;
        }
        return new Pair<>(baseDir, String.join(sep, pattern));
    }
}
