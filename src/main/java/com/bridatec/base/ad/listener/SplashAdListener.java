/*
 * Callbacks from a splash ad to its screen, plus a check whether the page has closed.
 */
package com.bridatec.base.ad.listener;

public interface SplashAdListener {
    void onAdShow();

    void onAdClicked();

    void onAdSkip();

    void onAdTimeOver();

    boolean isPageClosed();

    void onError(int code, String errMsg);
}
