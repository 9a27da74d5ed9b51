/*
 * Wraps a single-ID rewarded-video loader so the shared advertisement layer can init, load, check
 * and show ads through one listener. init resolves the ad ID, builds the loader and registers a
 * load callback that appends every returned ad to adList. showAds plays the head of that list and
 * removes it once a reward or close result has been reported. isLoading blocks overlapping loads
 * until a load callback arrives, and isPlaying lets onResume report a failure if a show never
 * calls back. init must succeed before loadAds, showAds or isReady, since they use the loader and
 * list it creates.
 */
package com.branozo.onesdk.platform.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.openalliance.ad.inter.HiAd;
import com.huawei.openalliance.ad.inter.IRewardAdLoader;
import com.huawei.openalliance.ad.inter.RewardAdLoader;
import com.huawei.openalliance.ad.inter.data.IRewardAd;
import com.huawei.openalliance.ad.inter.listeners.IRewardAdStatusListener;
import com.huawei.openalliance.ad.inter.listeners.RewardAdListener;
import com.branozo.onesdk.PlatformEnum;
import com.branozo.onesdk.utils.AndroidUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HuaweiadPlatform extends AdvertisementPlatform {

	private static final String TAG = "HuaweiadPlatform";
	private IRewardAdLoader adLoader = null;
	private String _adID = null;
	private boolean isLoading = false;
	private List<IRewardAd> adList = null;
	private boolean rewardStatus = false;
	/**
	 * Set once onRewarded has reported a result, so the later onAdClosed of the same show neither
	 * reports again nor removes a second ad.
	 */
	private boolean isCallback = false;
	private boolean isPlaying = false;

	public HuaweiadPlatform(Activity activity, AdvertisementListener listener) {
		super(activity, listener);
	}
 
	@Override
	protected void init(String... params) { 
		Log.i(TAG, "init");
		// After a successful init has set _isInited, a repeat call returns before super.init, so
		// the loader and its listener are built at most once per instance.
		if (_isInited) {
			Log.w(TAG, "It has inited!");
			return;
		}
		super.init(params);

	    // An ID passed as the first init parameter wins; the manifest meta-data value
	    // "huawei_adid" is read only when that is absent or empty.
	    if (params.length >= 1) {
	    	_adID = params[0];	        
	    }

		if (TextUtils.isEmpty(_adID)) {
			_adID = AndroidUtil.getMetaValue(_activity, "huawei_adid");
		}
		Log.i(TAG, "adID: " + _adID);

		// With no ID from either source nothing is built and onInitResult is never called, leaving
		// _isInited false so a later init can try again.
		if (!TextUtils.isEmpty(_adID)) {
			adList = new ArrayList<>();			
			// Enable log printing to view more information.
			HiAd.getInstance(_activity).initLog(true, Log.INFO);
			// Enable user information
			HiAd.getInstance(_activity).enableUserInfo(true);

			adLoader = new RewardAdLoader(_activity, new String[] {_adID});
			adLoader.setListener(new RewardAdListener() {			
				@Override
				public void onAdsLoaded(Map<String, List<IRewardAd>> map) {
					Log.d(TAG, "onAdsLoaded ad.size: " + map.size());
					// Ads from every key are merged into one queue; for example two keys with 1
					// and 2 ads add 3 entries behind any left over from earlier loads.
					for(String key : map.keySet()) {
						Log.i(TAG, "adId:" + key);
						List<IRewardAd> rewardAdList = map.get(key);
						if (rewardAdList != null && !rewardAdList.isEmpty()) {
							Log.i(TAG, "rewardAdList is not null or empty");
							for(IRewardAd rewardAd : rewardAdList) {
								Log.i(TAG, "adlist add");
								adList.add(rewardAd);
							}
						}
					}

					// The flag is cleared before notifying, so a listener that calls loadAds from
					// onLoadResult is not rejected as still loading.
					isLoading = false;
					if (!adList.isEmpty()) {
						_advertisementListener.onLoadResult(true, true, PlatformEnum.Huaweiad.getPlatform(), "");
					} else {
						_advertisementListener.onLoadResult(false, true, PlatformEnum.Huaweiad.getPlatform(), "");
					}
				}
				
				@Override
				public void onAdFailed(int errorCode) {
					Log.e(TAG, "fail to load ad, errorCode is: " + errorCode);	
					isLoading = false;
					_advertisementListener.onLoadResult(false, true, PlatformEnum.Huaweiad.getPlatform(), "");
				}
			});
			_isInited = true;
			_advertisementListener.onInitResult(true, PlatformEnum.Huaweiad.getPlatform());
		}
	}
	
	@Override
	protected void loadAds(String... params) {
		if (isLoading) {
			_advertisementListener.onLoadResult(false, true, PlatformEnum.Huaweiad.getPlatform(), "ad is loading!");
		} else {
			// The flag is raised after the request is issued and stays set until onAdsLoaded or
			// onAdFailed clears it.
			adLoader.loadAds(4, false);	
			isLoading = true;			
		}
	}

	@Override
    protected void showAds(final boolean isReward, String... params) {
		// isReady checks only the head ad and may remove it as stale, in which case this call
		// reports "ad is not ready" even if later ads exist.
		if (isReady(true)) {
			isCallback = false;
			rewardStatus = false;
			isPlaying = true;
			final IRewardAd rewardAd = adList.get(0);
			rewardAd.show(_activity, new IRewardAdStatusListener() {
				@Override
				public void onAdShown() {
					Log.i(TAG, "onAdShown");
				}
				
				@Override
				public void onAdClicked() {
					Log.i(TAG, "onAdClicked");
				}

				@Override
				public void onAdCompleted() {
					Log.i(TAG, "onAdCompleted");
				}
				
				@Override
				public void onAdClosed() {
					Log.i(TAG, "onAdClosed");
					isPlaying = false;
					if (!isCallback) {
						// rewardStatus is still false here when the ad closed without onRewarded,
						// so the listener gets a failed result for an unfinished view.
						_advertisementListener.onShowResult(rewardStatus, isReward, PlatformEnum.Huaweiad.getPlatform(), "");
						adList.remove(0);
					}					
				}

				@Override
				public void onRewarded() {
					Log.i(TAG, "onRewarded");
					rewardStatus = true;
					isPlaying = false;
					_advertisementListener.onShowResult(true, isReward, PlatformEnum.Huaweiad.getPlatform(), "");
					adList.remove(0);
					isCallback = true;
				}

				@Override
				public void onAdError(int errorCode, int extra) {
					Log.i(TAG, "onAdError errorCode: " + errorCode + ", extra: " + extra);
					isPlaying = false;
					_advertisementListener.onShowResult(false, isReward, PlatformEnum.Huaweiad.getPlatform(), "");
				}				
			});

		} else {
			_advertisementListener.onShowResult(false, isReward, PlatformEnum.Huaweiad.getPlatform(), "ad is not ready");
		}
	}

	@Override
	protected boolean isReady(boolean isReward) {
		// Only the head entry is checked; an expired or invalid one is removed and false is
		// returned, so each call discards at most one stale ad.
		if (!adList.isEmpty()) {
			Log.i(TAG, "adList size:" + adList.size());
			IRewardAd rewardAd = adList.get(0);
			if (rewardAd.isExpired() || !rewardAd.isValid()) {
				Log.i(TAG, "rewardAd is error");
				adList.remove(0);
				return false;
			} else {
				return true;
			}
		} else {
			Log.i(TAG, "adList is empty");
			return false;
		}		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// If the app resumes while a show is still marked playing, wait 5000 ms; if no show
		// callback has cleared isPlaying by then, report a failed rewarded show.
		if (isPlaying) {
			_handler.postDelayed(new Runnable() {	
				@Override
				public void run() {	
					if (isPlaying) {
						isPlaying = false;
						_advertisementListener.onShowResult(false, true, PlatformEnum.Huaweiad.getPlatform(), "no callback for showing");
					}
				}
			}, 5000);
		} 
	}

}
