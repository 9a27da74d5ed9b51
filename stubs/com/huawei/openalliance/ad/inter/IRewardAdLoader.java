package com.huawei.openalliance.ad.inter;

import com.huawei.openalliance.ad.inter.listeners.RewardAdListener;

/**
 * Stand-in for the Huawei ads SDK's reward ad loader (see RewardAdLoader).
 */
public interface IRewardAdLoader {

    void setListener(RewardAdListener listener);

    void loadAds(int deviceType, boolean useCache);
}
