/*
 * Base of each ad SDK adapter: the controller forwards init, load, show, readiness and the
 * activity lifecycle to it, and the adapter reports back through the listener it was built with.
 */
package com.branozo.onesdk.platform.ads;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

/**
 * One advertisement SDK behind AdvertisementController. What a platform does not override does
 * nothing, and isReady answers false.
 */
public abstract class AdvertisementPlatform {

    protected Activity _activity;
    protected AdvertisementListener _advertisementListener;
    /**
     * Starts false, and the base class never changes it; only an adapter's own code sets it.
     */
    protected boolean _isInited = false;
    /**
     * Bound to the main looper, so work an adapter posts here runs on the UI thread whatever
     * thread the SDK calls back on.
     */
    protected Handler _handler = new Handler(Looper.getMainLooper());

    public AdvertisementPlatform(Activity activity, AdvertisementListener listener) {
        _activity = activity;
        _advertisementListener = listener;
    }

    protected void init(String... params) { }

    protected void loadAds(String... params) { }

    protected void showAds(boolean isReward, String... params) { }

    protected boolean isReady(boolean isReward) {
        return false;
    }

    protected void showDebugActivity() { }

    protected void onCreate() { }

    protected void onStart() { }

    protected void onResume() { }

    protected void onPause() { }

    protected void onStop() { }

    protected void onRestart() { }

    protected void onDestroy() { }

    protected void onBackPressed() { }

    protected void onNewIntent(Intent intent) { }

    protected void onConfigurationChanged(Configuration configuration) { }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) { }
}
