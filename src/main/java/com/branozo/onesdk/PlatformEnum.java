/*
 * Lists the ad platforms the controller can address; each constant is keyed by its lowercased
 * name, so Huaweiad becomes "huaweiad".
 */
package com.branozo.onesdk;

/**
 * The advertisement platforms. getPlatform() is the key AdvertisementController files a platform
 * under, and the lowercased name that initAds, loadAds and showAds look it up by.
 */
public enum PlatformEnum {
    Ngad, Yumiad, Shenqiad, Oppoad, Mediation, Qihooad, Uparpuad, Tencentad, Toutiaoad, Vivoad, Xiaomiad, Huaweiad;

    public String getPlatform() {
        return name().toLowerCase();
    }
}
