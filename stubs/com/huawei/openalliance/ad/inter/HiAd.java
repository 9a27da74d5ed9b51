package com.huawei.openalliance.ad.inter;

import android.content.Context;

/**
 * Stand-in for the Huawei ads SDK's entry point, an ad service that no registry serves. The
 * stand-in keeps no log and no user information, so these settings change nothing.
 */
public class HiAd {

    private static HiAd instance = null;

    public static synchronized HiAd getInstance(Context context) {
        if (instance == null) {
            instance = new HiAd();
        }
        return instance;
    }

    public void initLog(boolean enabled, int level) { }

    public void enableUserInfo(boolean enabled) { }
}
