/*
 * Keeps ConfigManager filled with server configuration: init restores the last saved copy from
 * local storage, and loadConfig fetches a fresh one, saves it and applies it.
 */
package com.bridatec.base.manager;

import com.bridatec.base.common.config.HttpConfig;
import com.bridatec.base.common.interfaces.RequestCallback;
import com.bridatec.base.utils.LogUtil;
import com.bridatec.base.utils.SpUtil;

public class AppManager {
    private static final AppManager INSTANCE = new AppManager();

    public static AppManager getInstance() {
        return INSTANCE;
    }

    /**
     * 恢复上次保存的配置
     */
    public void init() {
        // With nothing saved, "{}" gives an empty config, so the getters return their defaults.
        ConfigManager.getInstance().setConfig(SpUtil.getInstance().getString("sp_config", "{}"));
    }

    /**
     * 从服务器加载配置并保存
     */
    public void loadConfig() {
        HttpConfig.post("config", new RequestCallback() {
            @Override
            public void onSuccess(Object data) {
                // Saved before being applied, so the next init restores this same text; a failed
                // request leaves the saved copy as it was.
                SpUtil.getInstance().putString("sp_config", String.valueOf(data));
                ConfigManager.getInstance().setConfig(String.valueOf(data));
            }

            @Override
            public void onFailure(int code, String msg) {
                LogUtil.d("AppManager", "loadConfig failed " + code + " " + msg);
            }
        });
    }
}
