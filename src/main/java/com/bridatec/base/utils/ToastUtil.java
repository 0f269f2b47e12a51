/*
 * Shows a short toast through the application context, so no activity is needed.
 */
package com.bridatec.base.utils;

import android.widget.Toast;

import com.bridatec.pintu.LsApplication;

public class ToastUtil {
    public static void show(String msg) {
        Toast.makeText(LsApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }
}
