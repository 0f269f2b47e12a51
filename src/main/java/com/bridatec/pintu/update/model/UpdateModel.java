/*
 * Reports an upgrade of the given type to the server and ignores the answer.
 */
package com.bridatec.pintu.update.model;

import com.bridatec.base.common.config.HttpConfig;

public class UpdateModel {
    /**
     * 版本升级上报
     */
    public static void reportUpgrade(String type) {
        HttpConfig.post("upgrade", null, "type", type);
    }
}
