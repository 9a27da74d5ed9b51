/*
 * Routes ad requests from a host activity to ad platform adapters that are present at runtime. The
 * constructor probes for each optional ad SDK class, builds the matching adapter by reflection and
 * stores it in _platformMaps under its PlatformEnum key. Some probes exclude others, so certain
 * adapters are never registered together. initAds, loadAds and showAds take JSON naming a platform
 * and string parameters, or act on every adapter when the argument is empty or unparsable.
 * Activity lifecycle and result callbacks are forwarded to every registered adapter, and all
 * adapters report back through one shared AdvertisementListener.
 */
package com.branozo.onesdk.platform.ads;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.widget.Toast;

import com.branozo.onesdk.PlatformEnum;
import com.branozo.onesdk.utils.Utils;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Advertisement
 */

public class AdvertisementController {

    /**
     * Passed to each adapter's constructor and used by the default listener as the Toast context.
     */
    private Activity _activity = null;
    private AdvertisementListener _advertisementListener = null;
    /**
     * Keyed by PlatformEnum's platform string. HashMap iteration order is unspecified, so loops
     * over all adapters, including "first ready" searches, follow no fixed order.
     */
    private Map<String, AdvertisementPlatform> _platformMaps = new HashMap<>();

    /**
     * Fallback used when the constructor receives a null listener; it only shows Toasts with the
     * reported values.
     */
    private AdvertisementListener _defaultAdvertisementListener = new AdvertisementListener() {
        @Override
        public void onInitResult(boolean success, String platform) {
            Toast.makeText(_activity, platform + " init result:" + success, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onLoadResult(boolean success, boolean isRewardAd, String platform, String errMsg) {
            Toast.makeText(_activity, platform + " load result:" + success + ", isRewardAd:" + isRewardAd + ", error msg:"+errMsg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onShowResult(boolean success, boolean isRewardAd, String platform, String errMsg) {
            Toast.makeText(_activity, platform + " show result:" + success + ", isRewardAd:" + isRewardAd, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Every adapter receives the same activity and listener, so one listener sees callbacks from
     * all platforms.
     */
    public AdvertisementController(Activity activity, AdvertisementListener advertisementListener) {
        this._activity = activity;
        // The listener must be chosen before any adapter is built, since each adapter captures
        // _advertisementListener at construction.
        if (advertisementListener == null) {
            this._advertisementListener = _defaultAdvertisementListener;
        } else {
            this._advertisementListener = advertisementListener;
        }
        //NGAD
        if (Utils.hasClass("cn.sirius.nga.NGASDK")) {
            // Each adapter is loaded by name only after its SDK class is found, so the app runs
            // without that SDK. Any reflection or constructor failure is printed and that platform
            // is left out of the map.
            try {
                Class clazz = Class.forName("com.branozo.onesdk.platform.ads.NgadPlatform");
                Constructor constructor = clazz.getConstructor(Activity.class, AdvertisementListener.class);
                AdvertisementPlatform advertisementPlatform = (AdvertisementPlatform) constructor.newInstance(_activity, _advertisementListener);
                _platformMaps.put(PlatformEnum.Ngad.getPlatform(), advertisementPlatform);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        //yumi
        if (Utils.hasClass("com.yumi.android.sdk.ads.publish.YumiMedia")) {
            try {
                Class clazz = Class.forName("com.branozo.onesdk.platform.ads.YumiadPlatform");
                Constructor constructor = clazz.getConstructor(Activity.class, AdvertisementListener.class);
                AdvertisementPlatform advertisementPlatform = (AdvertisementPlatform) constructor.newInstance(_activity, _advertisementListener);
                _platformMaps.put(PlatformEnum.Yumiad.getPlatform(), advertisementPlatform);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //shenqi
        if (Utils.hasClass("com.shenqi.sqsdk.SQVideo")) {
            try {
                Class clazz = Class.forName("com.branozo.onesdk.platform.ads.ShenqiadPlatform");
                Constructor constructor = clazz.getConstructor(Activity.class, AdvertisementListener.class);
                AdvertisementPlatform advertisementPlatform = (AdvertisementPlatform) constructor.newInstance(_activity, _advertisementListener);
                _platformMaps.put(PlatformEnum.Shenqiad.getPlatform(), advertisementPlatform);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (Utils.hasClass("com.oppo.mobad.api.MobAdManager")) {
            //oppo
            try {
                // Tried only when the previous block's SDK class is absent; if both SDKs are
                // present, only the first adapter is registered.
                Class clazz = Class.forName("com.branozo.onesdk.platform.ads.OppoadPlatform");
                Constructor constructor = clazz.getConstructor(Activity.class, AdvertisementListener.class);
                AdvertisementPlatform advertisementPlatform = (AdvertisementPlatform) constructor.newInstance(_activity, _advertisementListener);
                _platformMaps.put(PlatformEnum.Oppoad.getPlatform(), advertisementPlatform);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        //mediation
        if (!Utils.hasClass("com.avidly.ads.AvidlyAdsSdk") && Utils.hasClass("com.ironsource.mediationsdk.IronSource")) {
            // Registered only when the first probed class is absent and the second is present.
            try {
                Class clazz = Class.forName("com.branozo.onesdk.platform.ads.IronSourcePlatform");
                Constructor constructor = clazz.getConstructor(Activity.class, AdvertisementListener.class);
                AdvertisementPlatform advertisementPlatform = (AdvertisementPlatform) constructor.newInstance(_activity, _advertisementListener);
                _platformMaps.put(PlatformEnum.Mediation.getPlatform(), advertisementPlatform);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //qihu
        if (Utils.hasClass("com.ak.torch.shell.TorchAd")) {
            try {
                Class clazz = Class.forName("com.branozo.onesdk.platform.ads.QihooadPlatform");
                Constructor constructor = clazz.getConstructor(Activity.class, AdvertisementListener.class);
                AdvertisementPlatform advertisementPlatform = (AdvertisementPlatform) constructor.newInstance(_activity, _advertisementListener);
                _platformMaps.put(PlatformEnum.Qihooad.getPlatform(), advertisementPlatform);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //uparpu
        if (Utils.hasClass("com.uparpu.api.UpArpuSDK")) {
            try {
                Class clazz = Class.forName("com.branozo.onesdk.platform.ads.UparpuPlatform");
                Constructor constructor = clazz.getConstructor(Activity.class, AdvertisementListener.class);
                AdvertisementPlatform advertisementPlatform = (AdvertisementPlatform) constructor.newInstance(_activity, _advertisementListener);
                _platformMaps.put(PlatformEnum.Uparpuad.getPlatform(), advertisementPlatform);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            //tencent
            if (Utils.hasClass("com.qq.e.ads.rewardvideo.RewardVideoAD")) {
                // This adapter and the next are considered only when the previous block's SDK
                // class is absent; within this branch both may register.
                try {
                    Class clazz = Class.forName("com.branozo.onesdk.platform.ads.TencentadPlatform");
                    Constructor constructor = clazz.getConstructor(Activity.class, AdvertisementListener.class);
                    AdvertisementPlatform advertisementPlatform = (AdvertisementPlatform) constructor.newInstance(_activity, _advertisementListener);
                    _platformMaps.put(PlatformEnum.Tencentad.getPlatform(), advertisementPlatform);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //toutiao
            if (Utils.hasClass("com.bytedance.sdk.openadsdk.TTAdSdk")) {
                try {
                    Class clazz = Class.forName("com.branozo.onesdk.platform.ads.ToutiaoadPlatform");
                    Constructor constructor = clazz.getConstructor(Activity.class, AdvertisementListener.class);
                    AdvertisementPlatform advertisementPlatform = (AdvertisementPlatform) constructor.newInstance(_activity, _advertisementListener);
                    _platformMaps.put(PlatformEnum.Toutiaoad.getPlatform(), advertisementPlatform);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        //vivo
        if (Utils.hasClass("com.vivo.mobilead.manager.VivoAdManager")) {
            // This probe and the ones after it are independent of every branch above.
            try{
                Class clazz = Class.forName("com.branozo.onesdk.platform.ads.VivoadPlatform");
                Constructor constructor = clazz.getConstructor(Activity.class, AdvertisementListener.class);
                AdvertisementPlatform advertisementPlatform = (AdvertisementPlatform) constructor.newInstance(_activity, _advertisementListener);
                _platformMaps.put(PlatformEnum.Vivoad.getPlatform(), advertisementPlatform);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        //xiaomi
        if (Utils.hasClass("com.miui.zeus.mimo.sdk.MimoSdk")) {
            try{
                Class clazz = Class.forName("com.branozo.onesdk.platform.ads.XiaomiadPlatform");
                Constructor constructor = clazz.getConstructor(Activity.class, AdvertisementListener.class);
                AdvertisementPlatform advertisementPlatform = (AdvertisementPlatform) constructor.newInstance(_activity, _advertisementListener);
                _platformMaps.put(PlatformEnum.Xiaomiad.getPlatform(), advertisementPlatform);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        //huawei
        if (Utils.hasClass("com.huawei.openalliance.ad.inter.HiAd")) {
            try{
                Class clazz = Class.forName("com.branozo.onesdk.platform.ads.HuaweiadPlatform");
                Constructor constructor = clazz.getConstructor(Activity.class, AdvertisementListener.class);
                AdvertisementPlatform advertisementPlatform = (AdvertisementPlatform) constructor.newInstance(_activity, _advertisementListener);
                _platformMaps.put(PlatformEnum.Huaweiad.getPlatform(), advertisementPlatform);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // The static reference points to the most recently constructed controller.
        _controller = this;
    }

    /**
     * Stays null until a constructor finishes registering its adapters.
     */
    public static AdvertisementController _controller = null;

    /**
     * Expects a JSON array such as [{"platform":"abc","parameters":["a",1]}]. Each entry's
     * parameters become strings, here ["a","1"], and go to that platform's init. An empty
     * argument, or text that does not parse as an array of objects, makes every adapter call init
     * with no parameters.
     */
    public void initAds(String platformArray) {
        if (TextUtils.isEmpty(platformArray)) {
            for (String id : _platformMaps.keySet()) {
                _platformMaps.get(id).init();
            }
            return;
        }
        try {
            JSONArray array = new JSONArray(platformArray);
            for (int index = 0; index < array.length(); ++index) {
                JSONObject jsonObject = array.getJSONObject(index);
                if (jsonObject != null) {
                    String platform = jsonObject.optString("platform", "");
                    JSONArray jsonParams = jsonObject.optJSONArray("parameters");
                    String[] params;
                    // A missing or empty parameters array yields a zero-length array, so the copy
                    // loop does nothing and never reads a null jsonParams.
                    if (jsonParams == null || jsonParams.length() == 0) {
                        params = new String[0];
                    } else {
                        params = new String[jsonParams.length()];
                    }
                    for (int i = 0; i < params.length; ++i) {
                        params[i] = jsonParams.optString(i);
                    }

                    // The name is lowercased before lookup, so only keys in lowercase form can
                    // match; for example, "ABC" looks up "abc".
                    if (_platformMaps.containsKey(platform.toLowerCase())) {
                        _platformMaps.get(platform.toLowerCase()).init(params);
                    } else {
                        // An unknown platform is reported as a failed init under its lowercased
                        // name.
                        _advertisementListener.onInitResult(false, platform.toLowerCase());
                    }

                }
            }
        } catch (Exception e) {
            // A parse error part-way through still initialises every adapter without parameters,
            // including any already initialised by earlier entries.
            for (String id : _platformMaps.keySet()) {
                _platformMaps.get(id).init();
            }
        }
    }

    /**
     * Takes the same JSON shape and uses the same fallbacks as initAds, but calls loadAds on each
     * named adapter.
     */
    public void loadAds(String platformArray) {
        if (TextUtils.isEmpty(platformArray)) {
            for (String id : _platformMaps.keySet()) {
                _platformMaps.get(id).loadAds();
            }
            return;
        }
        try {
            JSONArray array = new JSONArray(platformArray);
            for (int index = 0; index < array.length(); ++index) {
                JSONObject jsonObject = array.getJSONObject(index);
                if (jsonObject != null) {
                    String platform = jsonObject.optString("platform", "");
                    JSONArray jsonParams = jsonObject.optJSONArray("parameters");
                    String[] params;
                    if (jsonParams == null || jsonParams.length() == 0) {
                        params = new String[0];
                    } else {
                        params = new String[jsonParams.length()];
                    }
                    for (int i = 0; i < params.length; ++i) {
                        params[i] = jsonParams.optString(i);
                    }

                    // Unknown platform names are skipped with no listener callback, unlike
                    // initAds.
                    if (_platformMaps.containsKey(platform.toLowerCase())) {
                        _platformMaps.get(platform.toLowerCase()).loadAds(params);
                    }
                }
            }
        } catch (Exception e) {
            // On a parse error, every adapter loads with no parameters.
            for (String id : _platformMaps.keySet()) {
                _platformMaps.get(id).loadAds();
            }
        }
    }

    /**
     * idJson is a single object, not an array. For example, {"platform":"abc","parameters":["p"]}
     * calls showAds(isRewardAd, ["p"]) on the "abc" adapter. With an empty idJson, the first
     * adapter in map order whose isReady(isRewardAd) is true shows its ad.
     */
    public void showAds(boolean isRewardAd, String idJson) {
        if (TextUtils.isEmpty(idJson)) {
            for (String id : _platformMaps.keySet()) {
                if (_platformMaps.get(id).isReady(isRewardAd)) {
                    _platformMaps.get(id).showAds(isRewardAd);
                    // Returning here keeps each call to at most one shown ad.
                    return;
                }
            }
            //no ad is ready.
            _advertisementListener.onShowResult(false, isRewardAd, "no ads is ready.", "no ads is ready.");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(idJson);
            String platform = jsonObject.optString("platform", "");
            JSONArray jsonParams = jsonObject.optJSONArray("parameters");
            String[] params;
            if (jsonParams == null || jsonParams.length() == 0) {
                params = new String[0];
            } else {
                params = new String[jsonParams.length()];
            }
            for (int i = 0; i < params.length; ++i) {
                params[i] = jsonParams.optString(i);
            }
            // A named platform is asked to show without checking isReady first, unlike the
            // empty-argument search.
            if (_platformMaps.containsKey(platform.toLowerCase())) {
                _platformMaps.get(platform.toLowerCase()).showAds(isRewardAd, params);
            } else {
                //no this ad platform
                _advertisementListener.onShowResult(false, isRewardAd, platform, "no this ad platform:" + platform);
            }
        } catch (Exception e) {
            // A parse error falls back to the same first-ready search as an empty argument, with
            // its own failure message.
            for (String id : _platformMaps.keySet()) {
                if (_platformMaps.get(id).isReady(isRewardAd)) {
                    _platformMaps.get(id).showAds(isRewardAd);
                    return;
                }
            }
            //no ad is ready.
            _advertisementListener.onShowResult(false, isRewardAd, "json error and no ads is ready.", "json error and no ads is ready.");
        }

    }

    /**
     * Returns the key of a ready adapter, or "" when none is ready. Here idJson is a plain key: it
     * is neither parsed as JSON nor lowercased, so it must match a stored key exactly.
     */
    public String isAdReady(boolean isRewardAd, String idJson) {
        if (TextUtils.isEmpty(idJson)) {
            // With no key given, the first ready adapter in map iteration order is returned.
            for (String platform : _platformMaps.keySet()) {
                if (_platformMaps.get(platform).isReady(isRewardAd)) {
                    return platform;
                }
            }
            return "";
        }
        if (_platformMaps.containsKey(idJson)) {
            if (_platformMaps.get(idJson).isReady(isRewardAd)) {
                return idJson;
            }
        }
        return "";
    }

    /**
     * Uses exact-key lookup like isAdReady; an empty or unknown platform does nothing.
     */
    public void showDebugActivity(String platform) {
        if (!TextUtils.isEmpty(platform)) {
            if (_platformMaps.containsKey(platform)) {
                _platformMaps.get(platform).showDebugActivity();
            }
        }
    }

    /**
     * Each lifecycle method forwards the call to every registered adapter in map order; with no
     * adapters registered, it does nothing.
     */
    public void onCreate() {
        for (String id : _platformMaps.keySet()) {
            _platformMaps.get(id).onCreate();
        }
    }

    public void onStart() {
        for (String id : _platformMaps.keySet()) {
            _platformMaps.get(id).onStart();
        }
    }

    public void onResume() {
        for (String id : _platformMaps.keySet()) {
            _platformMaps.get(id).onResume();
        }
    }

    public void onPause() {
        for (String id : _platformMaps.keySet()) {
            _platformMaps.get(id).onPause();
        }
    }

    public void onStop() {
        for (String id : _platformMaps.keySet()) {
            _platformMaps.get(id).onStop();
        }
    }

    public void onRestart() {
        for (String id : _platformMaps.keySet()) {
            _platformMaps.get(id).onRestart();
        }
    }

    /**
     * Adapters stay in the map after onDestroy, and _controller still refers to this instance.
     */
    public void onDestroy() {
        for (String id : _platformMaps.keySet()) {
            _platformMaps.get(id).onDestroy();
        }
    }

    /**
     * Returns nothing, so the host activity still decides how to handle the back press itself.
     */
    public void onBackPressed() {
        for (String id : _platformMaps.keySet()) {
            _platformMaps.get(id).onBackPressed();
        }
    }

    /**
     * The same Intent object is handed to every adapter in turn.
     */
    public void onNewIntent(Intent intent) {
        for (String id : _platformMaps.keySet()) {
            _platformMaps.get(id).onNewIntent(intent);
        }
    }

    /**
     * Every adapter receives the same Configuration object.
     */
    public void onConfigurationChanged(Configuration configuration) {
        for (String id : _platformMaps.keySet()) {
            _platformMaps.get(id).onConfigurationChanged(configuration);
        }
    }

    /**
     * Every adapter receives every result, whatever the request code, so each must ignore codes it
     * did not issue.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (String id : _platformMaps.keySet()) {
            _platformMaps.get(id).onActivityResult(requestCode, resultCode, data);
        }
    }

}
