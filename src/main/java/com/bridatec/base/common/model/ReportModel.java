/*
 * Posts an event report with type, extra and event as form fields to the report path; the callback
 * may be null.
 */
package com.bridatec.base.common.model;

import com.bridatec.base.common.config.HttpConfig;
import com.bridatec.base.common.interfaces.RequestCallback;

public class ReportModel {
    /**
     * 事件上报
     */
    public static void report(int type, String extra, String event, RequestCallback callback) {
        HttpConfig.post("report", callback, "type", String.valueOf(type), "extra", extra, "event", event);
    }
}
