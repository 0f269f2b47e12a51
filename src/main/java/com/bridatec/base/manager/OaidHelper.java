package com.bridatec.base.manager;

import android.content.Context;
import android.provider.Settings;

/**
 * No vendor OAID SDK is at hand: the device's own id (ANDROID_ID) stands for the OAID.
 */
public class OaidHelper {
    public interface Callback {
        void onDeviceId(String oaid);

        void onFailed();
    }

    /**
     * Hands on the id, empty where the device has none.
     */
    public void getOaid(Context context, Callback callback) {
        String id;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (RuntimeException e) {
            callback.onFailed();
            return;
        }
        callback.onDeviceId(id == null ? "" : id);
    }
}
