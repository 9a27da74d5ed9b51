package com.huawei.openalliance.ad.inter.data;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.huawei.openalliance.ad.inter.listeners.IRewardAdStatusListener;

/**
 * Stand-in reward ad that the run stocks on RewardAdLoader. It is valid or expired as the run
 * made it, and show reports later on the main thread what the run made the viewer do.
 */
public class RewardAd implements IRewardAd {

    /** What happens when the ad is shown. */
    public enum Play { REWARDED, CLOSED_EARLY, ERROR, NO_CALLBACK }

    public static final int PLAY_ERROR = 1;

    private final Play play;
    private final boolean expired;
    private final boolean valid;

    public RewardAd(Play play, boolean expired, boolean valid) {
        this.play = play;
        this.expired = expired;
        this.valid = valid;
    }

    /**
     * show ignores the activity and opens no screen, unlike the ads SDK, which plays the ad in a
     * screen it starts from that activity; only the callbacks for the chosen Play arrive.
     */
    @Override
    public void show(Activity activity, final IRewardAdStatusListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                switch (play) {
                    case REWARDED:
                        listener.onAdShown();
                        listener.onAdCompleted();
                        listener.onRewarded();
                        listener.onAdClosed();
                        break;
                    case CLOSED_EARLY:
                        listener.onAdShown();
                        listener.onAdClosed();
                        break;
                    case ERROR:
                        listener.onAdError(PLAY_ERROR, 0);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public boolean isExpired() {
        return expired;
    }

    @Override
    public boolean isValid() {
        return valid;
    }
}
