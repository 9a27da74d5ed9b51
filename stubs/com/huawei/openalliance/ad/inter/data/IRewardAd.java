package com.huawei.openalliance.ad.inter.data;

import android.app.Activity;

import com.huawei.openalliance.ad.inter.listeners.IRewardAdStatusListener;

/**
 * Stand-in for the Huawei ads SDK's reward ad (see RewardAd).
 */
public interface IRewardAd {

    void show(Activity activity, IRewardAdStatusListener listener);

    boolean isExpired();

    boolean isValid();
}
