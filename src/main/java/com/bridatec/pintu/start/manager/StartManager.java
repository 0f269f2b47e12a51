/*
 * Measures launch time: onLaunchStart records elapsed realtime and onLaunchFinish logs the
 * difference in milliseconds.
 */
package com.bridatec.pintu.start.manager;

import android.os.SystemClock;

import com.bridatec.base.utils.LogUtil;

/**
 * 记录启动耗时
 */
public class StartManager {
    private static final StartManager INSTANCE = new StartManager();
    private long startTime;

    public static StartManager getInstance() {
        return INSTANCE;
    }

    public void onLaunchStart() {
        // elapsedRealtime keeps counting through sleep and ignores wall-clock changes.
        startTime = SystemClock.elapsedRealtime();
    }

    public void onLaunchFinish() {
        LogUtil.i("StartManager", "launch took " + (SystemClock.elapsedRealtime() - startTime) + " ms");
    }
}
