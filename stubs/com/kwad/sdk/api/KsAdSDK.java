/*
 * Stand-in for the Kuaishou ad SDK, which no registry serves and whose ad service is not rebuilt here:
 * its splash ad is a local placeholder (see KsSplashScreenAd).
 */
package com.kwad.sdk.api;

public class KsAdSDK {
    private static final KsLoadManager LOAD_MANAGER = new KsLoadManager();

    public static KsLoadManager getLoadManager() {
        return LOAD_MANAGER;
    }
}
