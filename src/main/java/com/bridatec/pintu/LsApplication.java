/*
 * Application that exposes itself statically; getInstance returns null until onCreate has run.
 */
package com.bridatec.pintu;

import android.app.Application;

public class LsApplication extends Application {
    private static LsApplication instance;

    public static LsApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
