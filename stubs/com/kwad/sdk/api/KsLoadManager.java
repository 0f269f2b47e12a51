/*
 * Stand-in for the Kuaishou ad SDK's loader (see KsAdSDK): answers on the main thread, as the SDK does
 * after its request; a position id that is not positive is a load error.
 */
package com.kwad.sdk.api;

import android.os.Handler;
import android.os.Looper;

public class KsLoadManager {
    public interface SplashScreenAdListener {
        void onError(int code, String msg);

        void onSplashScreenAdLoad(KsSplashScreenAd ad);
    }

    public void loadSplashScreenAd(final KsScene scene, final SplashScreenAdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (scene.posId <= 0) {
                listener.onError(40003, "no ad for position " + scene.posId);
            } else {
                listener.onSplashScreenAdLoad(new KsSplashScreenAd());
            }
        });
    }
}
