package com.lorlerix.jsdk.api.utils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

/**
 * The settings file read by WsApi.Builder.buildFromWsSettingsFile; other keys are ignored.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class WsSettings {
    private String orgToken;
    private String url;
    /**
     * The lower-case k means the settings file's key must be userkey, not userKey.
     */
    private String userkey;
}
