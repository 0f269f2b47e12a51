/*
 * Singleton that posts one ad statistics record per call to the ad_stat path with no callback, so
 * the answer is dropped.
 */
package com.bridatec.base.manager;

import com.bridatec.base.common.config.HttpConfig;

/**
 * 广告统计
 */
public class AdStatManager {
    private static final AdStatManager INSTANCE = new AdStatManager();

    public static AdStatManager getInstance() {
        return INSTANCE;
    }

    public void report(String action, String type, String adId, String platform) {
        HttpConfig.post("ad_stat", null, "action", action, "type", type, "ad_id", adId, "platform", platform);
    }
}
