/*
 * Reads device facts with fallbacks: the SIM serial or "0", and this app's version code or 0.
 */
package com.bridatec.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.bridatec.pintu.LsApplication;

public class DeviceUtil {
    /**
     * "0" when there is no SIM or it can't be read.
     */
    public static String getSimSerialNumber(Context context) {
        try {
            // A missing permission surfaces as a SecurityException, which is a RuntimeException,
            // so it also yields "0".
            String serial = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber();
            return TextUtils.isEmpty(serial) ? "0" : serial;
        } catch (RuntimeException e) {
            return "0";
        }
    }

    public static int getVersionCode() {
        // Uses the application instance, so LsApplication.onCreate must have run.
        Context context = LsApplication.getInstance();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
