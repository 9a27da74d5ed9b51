/*
 * Callbacks a platform raises after init, load and show; errMsg may be empty even when success is
 * false.
 */
package com.branozo.onesdk.platform.ads;

/**
 * What the game hears back from the advertisement platforms; platform is the key of PlatformEnum.
 */
public interface AdvertisementListener {

    void onInitResult(boolean success, String platform);

    void onLoadResult(boolean success, boolean isRewardAd, String platform, String errMsg);

    void onShowResult(boolean success, boolean isRewardAd, String platform, String errMsg);
}
