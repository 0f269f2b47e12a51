/*
 * Holds the server-sent configuration as one JSON object that setConfig replaces whole.
 */
package com.bridatec.base.manager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器下发的配置
 */
public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();
    private JSONObject config = new JSONObject();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    void setConfig(String json) {
        try {
            // Text that is not a JSON object resets the config to empty rather than keeping the
            // old one.
            config = new JSONObject(json);
        } catch (JSONException e) {
            config = new JSONObject();
        }
    }

    public String getHomeUrl() {
        return config.optString("home_url", null);
    }
}
