package com.huawei.openalliance.ad.inter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.huawei.openalliance.ad.inter.data.IRewardAd;
import com.huawei.openalliance.ad.inter.listeners.RewardAdListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Huawei ads SDK's reward ad loader. The run stocks ads for an ad id with stock;
 * loadAds answers later on the main thread with every ad stocked for the loader's ids, handing
 * them out, or with onAdFailed(NO_AD) when there are none.
 */
public class RewardAdLoader implements IRewardAdLoader {

    public static final int NO_AD = 204;
    private static final Map<String, List<IRewardAd>> stocked = new HashMap<>();

    private final String[] adIds;
    private RewardAdListener listener;

    public RewardAdLoader(Context context, String[] adIds) {
        this.adIds = adIds;
    }

    public static synchronized void stock(String adId, IRewardAd... ads) {
        if (!stocked.containsKey(adId)) {
            stocked.put(adId, new ArrayList<IRewardAd>());
        }
        stocked.get(adId).addAll(Arrays.asList(ads));
    }

    @Override
    public void setListener(RewardAdListener listener) {
        this.listener = listener;
    }

    /**
     * deviceType and useCache are ignored here, unlike the ads SDK, which sends the device type
     * with its ad request and uses useCache to decide whether cached ads may answer.
     */
    @Override
    public void loadAds(int deviceType, boolean useCache) {
        final Map<String, List<IRewardAd>> ads = new HashMap<>();
        synchronized (RewardAdLoader.class) {
            for (String adId : adIds) {
                List<IRewardAd> list = stocked.remove(adId);
                if (list != null && !list.isEmpty()) {
                    ads.put(adId, list);
                }
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ads.isEmpty()) {
                    listener.onAdFailed(NO_AD);
                } else {
                    listener.onAdsLoaded(ads);
                }
            }
        });
    }
}
