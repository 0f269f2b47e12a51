/*
 * Loads a splash ad through KsAdSDK for a numeric position id and relays the SDK's load and
 * interaction callbacks to one SplashAdListener. The ad's view is added to the caller's container
 * only if the listener's page is still open. Callers share one loader through getInstance.
 */
package com.bridatec.base.ad.loader;

import android.view.ViewGroup;

import com.bridatec.base.ad.listener.SplashAdListener;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsSplashScreenAd;

/**
 * 开屏广告，通过快手 SDK 加载
 */
public class SplashAdLoader {
    /**
     * How long a screen waits for the ad to answer.
     */
    public static final long TIMEOUT = 5000;
    /**
     * Not final, so the one shared loader can be swapped for another instance, as the tests do.
     */
    private static SplashAdLoader instance = new SplashAdLoader();

    public static SplashAdLoader getInstance() {
        return instance;
    }

    /**
     * An id that does not parse as a long is reported as code -1 and the SDK is never called; for
     * example "abc" gives onError(-1, "bad ad position id abc").
     */
    public void load(String positionId, final ViewGroup container, final SplashAdListener listener) {
        long posId;
        try {
            posId = Long.parseLong(positionId);
        } catch (NumberFormatException e) {
            listener.onError(-1, "bad ad position id " + positionId);
            return;
        }
        KsAdSDK.getLoadManager().loadSplashScreenAd(new KsScene.Builder(posId).build(), new KsLoadManager.SplashScreenAdListener() {
            @Override
            public void onError(int code, String msg) {
                listener.onError(code, msg);
            }

            @Override
            public void onSplashScreenAdLoad(KsSplashScreenAd ad) {
                // The page may close while the ad loads; then the view is never added, so no
                // interaction callbacks follow.
                if (listener.isPageClosed()) {
                    return;
                }
                // Show start maps to onAdShow, show end to onAdTimeOver, skip to onAdSkip and a
                // show error to onError.
                container.addView(ad.getView(container.getContext(), new KsSplashScreenAd.SplashScreenAdInteractionListener() {
                    @Override
                    public void onAdShowError(int code, String extra) {
                        listener.onError(code, extra);
                    }

                    @Override
                    public void onAdClicked() {
                        listener.onAdClicked();
                    }

                    @Override
                    public void onAdShowStart() {
                        listener.onAdShow();
                    }

                    @Override
                    public void onAdShowEnd() {
                        listener.onAdTimeOver();
                    }

                    @Override
                    public void onSkippedAd() {
                        listener.onAdSkip();
                    }
                }));
            }
        });
    }
}
