/*
 * Drives AdvertisementController and its Huawei platform against ads stocked in the stub
 * RewardAdLoader, recording every listener callback as one text line so each test can compare the
 * full sequence. The main looper is drained to deliver asynchronous results. Each line reads kind,
 * success, reward flag, platform and error message, so an empty message leaves a trailing space.
 */
package com.branozo.onesdk.platform.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.branozo.onesdk.utils.Utils;
import com.huawei.openalliance.ad.inter.RewardAdLoader;
import com.huawei.openalliance.ad.inter.data.RewardAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdvertisementControllerTest {

    /**
     * Static so each test gets a fresh ad id, keeping ads stocked by one test out of another's.
     */
    private static int nextAdId = 0;

    private final List<String> results = new ArrayList<>();
    /**
     * When set, the listener starts a load from inside init's success callback.
     */
    private boolean loadOnInit = false;
    private final AdvertisementListener listener = new AdvertisementListener() {
        @Override
        public void onInitResult(boolean success, String platform) {
            results.add("init " + success + " " + platform);
            if (loadOnInit && success) {
                // Reaches the controller through the static _controller, as code holding no
                // reference to it would.
                AdvertisementController._controller.loadAds("");
            }
        }

        @Override
        public void onLoadResult(boolean success, boolean isRewardAd, String platform, String errMsg) {
            results.add("load " + success + " " + isRewardAd + " " + platform + " " + errMsg);
        }

        @Override
        public void onShowResult(boolean success, boolean isRewardAd, String platform, String errMsg) {
            results.add("show " + success + " " + isRewardAd + " " + platform + " " + errMsg);
        }
    };
    private Activity activity;
    private String adId;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adId = "test-ad-" + (++nextAdId);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String platformArray(String adId) {
        return "[{\"platform\":\"Huaweiad\",\"parameters\":[\"" + adId + "\"]}]";
    }

    /** A controller whose Huawei platform is inited with this test's ad id and has loaded ads. */
    private AdvertisementController loadedController(RewardAd... ads) {
        // Stock first: the load draws from what is stocked under the id.
        RewardAdLoader.stock(adId, ads);
        AdvertisementController controller = new AdvertisementController(activity, listener);
        controller.initAds(platformArray(adId));
        controller.loadAds("");
        idle();
        // Cleared so the caller sees only the results of its own steps.
        results.clear();
        return controller;
    }

    /** The huawei_adid meta-data that the game's manifest supplies. */
    private void manifestAdId(String id) {
        Bundle metaData = new Bundle();
        metaData.putString("huawei_adid", id);
        // Written into the package info that getMetaValue reads with GET_META_DATA.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = metaData;
    }

    private static RewardAd ad(RewardAd.Play play) {
        // The ordinary ad of a play; the readiness test varies the two flags.
        return new RewardAd(play, false, true);
    }

    @Test
    public void initWithAdIdOrManifestMetaData() {
        new AdvertisementController(activity, listener).initAds(platformArray(adId));
        // Reported at once, without draining the looper, under the lowercased key.
        assertEquals(Arrays.asList("init true huaweiad"), results);

        // With no parameters, the platform takes its ad id from the manifest meta-data instead.
        manifestAdId(adId + "-meta");
        RewardAdLoader.stock(adId + "-meta", ad(RewardAd.Play.REWARDED));
        AdvertisementController controller = new AdvertisementController(activity, listener);
        controller.initAds("[{\"platform\":\"Huaweiad\",\"parameters\":[]}]");
        // A load can name the platforms it loads by key.
        controller.loadAds("[{\"platform\":\"huaweiad\"}]");
        idle();
        // The first controller's line stays; the second adds an init and a rewarded load with an
        // empty error.
        assertEquals(Arrays.asList("init true huaweiad", "init true huaweiad", "load true true huaweiad "), results);
    }

    /** A game that packs the shenqi ad SDK beside the Huawei one. */
    @Implements(Utils.class)
    public static class ShadowUtilsWithShenqi {
        @Implementation
        protected static boolean hasClass(String className) {
            return className.equals("com.shenqi.sqsdk.SQVideo") || className.equals("com.huawei.openalliance.ad.inter.HiAd");
        }
    }

    /**
     * instrumentedPackages lets Robolectric swap the static hasClass for the shadow.
     */
    @Test
    @Config(shadows = ShadowUtilsWithShenqi.class, instrumentedPackages = "com.branozo.onesdk.utils")
    public void huaweiIsRegisteredBesideShenqi() {
        AdvertisementController controller = new AdvertisementController(activity, listener);
        controller.initAds(platformArray(adId));
        // Shenqi being present does not keep Huawei from being filed and inited.
        assertEquals(Arrays.asList("init true huaweiad"), results);
        // The controller just built is the one held in _controller.
        assertEquals(controller, AdvertisementController._controller);
    }

    @Test
    public void initOfUnknownEmptyOrBrokenListAndSecondInit() {
        AdvertisementController controller = new AdvertisementController(activity, listener);
        controller.initAds("[{\"platform\":\"Unityad\",\"parameters\":[\"x\"]}]");
        // An unknown platform reports failure under its lowercased name.
        assertEquals(Arrays.asList("init false unityad"), results);

        manifestAdId(adId);
        results.clear();
        // An empty list falls back to Huawei with the manifest ad id, and so does unparsable JSON
        // on a new controller.
        controller.initAds("");
        new AdvertisementController(activity, listener).initAds("{not json");
        assertEquals(Arrays.asList("init true huaweiad", "init true huaweiad"), results);

        controller.initAds(platformArray("another-id"));
        // A second init with a new id on a controller whose Huawei platform is already inited
        // reports nothing more.
        assertEquals(2, results.size());
    }

    @Test
    public void loadReportsArrivalFailureAndLoadInFlight() {
        RewardAdLoader.stock(adId, ad(RewardAd.Play.REWARDED));
        AdvertisementController controller = new AdvertisementController(activity, listener);
        controller.initAds(platformArray(adId));
        results.clear();

        controller.loadAds("");
        // The second load, called while the first is pending, fails at once with "ad is loading!",
        // so its line comes before the first load's success.
        controller.loadAds("");
        idle();
        // With the one stocked ad already loaded, a further load fails with an empty message.
        controller.loadAds("[{\"platform\":\"Huaweiad\"}]");
        idle();

        assertEquals(Arrays.asList(
                "load false true huaweiad ad is loading!",
                "load true true huaweiad ",
                "load false true huaweiad "), results);
    }

    @Test
    public void listenerMayLoadAsSoonAsInitSucceeds() {
        RewardAdLoader.stock(adId, ad(RewardAd.Play.REWARDED));
        loadOnInit = true;
        // loadAds called from inside onInitResult must still load.
        new AdvertisementController(activity, listener).initAds(platformArray(adId));
        idle();
        assertEquals(Arrays.asList("init true huaweiad", "load true true huaweiad "), results);
    }

    @Test
    public void readinessDropsAStaleHeadAd() {
        // The first two ads each differ from ad()'s in one flag; the third is ordinary.
        AdvertisementController controller = loadedController(new RewardAd(RewardAd.Play.REWARDED, true, true),
                new RewardAd(RewardAd.Play.REWARDED, false, false), ad(RewardAd.Play.REWARDED));

        // Each call drops one unusable head ad and answers "", so the third call reaches the good
        // ad.
        assertEquals("", controller.isAdReady(true, "huaweiad"));
        assertEquals("", controller.isAdReady(true, "huaweiad"));
        assertEquals("huaweiad", controller.isAdReady(true, "huaweiad"));
        // An empty platform asks about any platform.
        assertEquals("huaweiad", controller.isAdReady(true, ""));
        // Keys match exactly, so the capitalized name finds nothing.
        assertEquals("", controller.isAdReady(true, "Huaweiad"));
    }

    @Test
    public void rewardedShowReportsOnceAndUsesTheAdUp() {
        AdvertisementController controller = loadedController(ad(RewardAd.Play.REWARDED));

        // The show parameters name the platform by its constant name, not its key.
        controller.showAds(true, "{\"platform\":\"Huaweiad\",\"parameters\":[]}");
        idle();

        assertEquals(Arrays.asList("show true true huaweiad "), results);
        // The shown ad is gone, and nothing else is stocked.
        assertEquals("", controller.isAdReady(true, "huaweiad"));
    }

    @Test
    public void closedEarlyUsesTheAdUpWhileAnErrorKeepsIt() {
        AdvertisementController closing = loadedController(ad(RewardAd.Play.CLOSED_EARLY));
        // Empty parameters pick the ready platform; closing early counts as failure yet still uses
        // the ad up.
        closing.showAds(true, "");
        idle();
        assertEquals(Arrays.asList("show false true huaweiad "), results);
        assertEquals("", closing.isAdReady(true, "huaweiad"));

        AdvertisementController failing = loadedController(ad(RewardAd.Play.ERROR));
        // Unparsable parameters still show on the ready platform; an ERROR play keeps the ad for
        // another try.
        failing.showAds(false, "{not json");
        idle();
        assertEquals("huaweiad", failing.isAdReady(true, "huaweiad"));
        // The reward flag echoes showAds(false), not the kind of the ad.
        assertEquals(Arrays.asList("show false false huaweiad "), results);
    }

    @Test
    public void showWithoutReadyAdOrWithUnknownPlatform() {
        // Inited and loaded with nothing stocked, so no ad is ready.
        AdvertisementController controller = loadedController();

        controller.showAds(true, "{\"platform\":\"Huaweiad\"}");
        controller.showAds(true, "");
        controller.showAds(false, "{\"platform\":\"Inmobi\"}");
        controller.showAds(true, "[broken");

        // Failures on empty or broken params put the same text as both platform and message; an
        // unknown name is echoed as given, not lowercased.
        assertEquals(Arrays.asList(
                "show false true huaweiad ad is not ready",
                "show false true no ads is ready. no ads is ready.",
                "show false false Inmobi no this ad platform:Inmobi",
                "show false true json error and no ads is ready. json error and no ads is ready."), results);
    }

    @Test
    public void resumeDuringAShowWithoutCallbackReportsFailureAfterFiveSeconds() {
        // An ad whose show never calls back.
        AdvertisementController controller = loadedController(ad(RewardAd.Play.NO_CALLBACK));
        controller.onCreate();
        controller.onStart();
        controller.showAds(true, "");
        // The pause and resume come while the show has not called back.
        controller.onPause();
        controller.onResume();
        controller.showDebugActivity("huaweiad");

        // Just short of five seconds, nothing has been reported yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
        assertTrue(results.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        controller.onResume();
        // A later resume, after the failure, adds no second report.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        assertEquals(Arrays.asList("show false true huaweiad no callback for showing"), results);
    }

    @Test
    public void nullListenerShowsResultsAsToasts() {
        RewardAdLoader.stock(adId, ad(RewardAd.Play.REWARDED));
        // Without a listener, results appear as toasts in the formats below.
        AdvertisementController controller = new AdvertisementController(activity, null);
        controller.initAds(platformArray(adId));
        assertEquals("huaweiad init result:true", ShadowToast.getTextOfLatestToast());

        controller.loadAds("");
        idle();
        assertEquals("huaweiad load result:true, isRewardAd:true, error msg:", ShadowToast.getTextOfLatestToast());
    }
}
