package org.lorlerix.utils;

import com.lorlerix.jsdk.api.WsApi;
import org.lorlerix.agent.utils.ConfigUtils;
import org.lorlerix.config.FSAConfigurationManager;
import org.lorlerix.config.scan.config.RequestConfiguration;

/**
 * The V1 API client of the run's server (wss.url) and keys; the start hands in the configuration.
 */
public class WsApiFactory {

    /**
     * Until setConfiguration is called, get returns null.
     */
    private static FSAConfigurationManager configuration;

    private WsApiFactory() {
    }

    public static void setConfiguration(FSAConfigurationManager fsaConfiguration) {
        configuration = fsaConfiguration;
    }

    /**
     * Null when no configuration was handed in or the URL is not valid.
     */
    public static WsApi get() {
        if (configuration == null) {
            return null;
        }
        RequestConfiguration request = configuration.getRequest();
        // Each call builds a new client from the configuration as it stands at that moment.
        return WsApi.Builder.create()
                .setBaseUrl(ConfigUtils.getWssUrl(configuration))
                .setOrgToken(request.getApiToken())
                .setUserKey(request.getUserKey())
                .build();
    }
}
