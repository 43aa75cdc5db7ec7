/*
 * Resolves the service URL from the wss.url property, falling back to a fixed default when the
 * property is blank or missing.
 */
package org.lorlerix.agent.utils;

import org.apache.commons.lang3.StringUtils;
import org.lorlerix.config.FSAConfigurationManager;

public class ConfigUtils {

    public static String getWssUrl(FSAConfigurationManager fsaConfiguration) {
        String wssUrl = fsaConfiguration.getPropertyAsString("wss.url");
        if (StringUtils.isNotBlank(wssUrl)) {
            return wssUrl;
        }
        return "https://saas.example/agent";
    }

}
