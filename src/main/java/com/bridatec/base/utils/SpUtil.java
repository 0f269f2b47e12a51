/*
 * Singleton over the app's private "sp_data" preferences for int and string values; each call
 * fetches the preferences through the application instance.
 */
package com.bridatec.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.bridatec.pintu.LsApplication;

/**
 * 本地存储，保存在 SharedPreferences
 */
public class SpUtil {
    private static final SpUtil INSTANCE = new SpUtil();

    public static SpUtil getInstance() {
        return INSTANCE;
    }

    private SharedPreferences sp() {
        return LsApplication.getInstance().getSharedPreferences("sp_data", Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        // apply writes to disk in the background, while reads see the new value at once.
        sp().edit().putInt(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    /**
     * A null value removes the key.
     */
    public void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }
}
