/*
 * Static helpers for Lerna monorepos. One runs "lerna bootstrap" in the top folder, and the other
 * picks the package.json paths that count as project roots. The Lerna collectors call
 * extractMainPackageJsons in place of their inherited default.
 */
package org.lorlerix.agent.dependency.resolver.js.lerna;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.lorlerix.agent.dependency.resolver.js.JsUtils;
import org.lorlerix.agent.dependency.resolver.js.lerna.dto.LernaJson;
import org.lorlerix.utils.command.Command;
import org.lorlerix.utils.logger.LoggerFactory;

public class LernaUtils {

    private static final Logger logger = LoggerFactory.getLogger(LernaUtils.class);

    private LernaUtils() {}

    public static boolean runLernaPreStep(String topFolder, boolean ignoreScripts) {
        logger.info("Running lerna pre-step");
        // Returns whatever Command.execute reports, and adds --ignore-scripts only when
        // ignoreScripts is set.
        Command cmd = new Command(topFolder, "lerna", "bootstrap");
        if (ignoreScripts) {
            cmd.addArgs("--ignore-scripts");
        }
        return cmd.execute();
    }

    public static Set<String> extractMainPackageJsons(LernaJson lerna, String folder) {
        logger.debug("LernaUtils - extractMainPackageJsons - Start");
        Set<String> result = new HashSet<>();
        // With useWorkspaces true, the packages globs are not expanded here, so the result holds
        // just the top-level package.json. Otherwise each path JsUtils.searchWorkspaces returns
        // for the packages list under folder is added.
        if (!lerna.isUseWorkspaces()) {
            List<String> packages = lerna.getPackages();
            String[] jsons = JsUtils.searchWorkspaces(folder, packages);
            result.addAll(Arrays.asList(jsons));
        }
        // always add top folder package json
        result.add(Paths.get(folder, "package.json").toString());
        logger.debug("LernaUtils - extractMainPackageJsons - End, {}", result.size());
        return result;
    }
}
