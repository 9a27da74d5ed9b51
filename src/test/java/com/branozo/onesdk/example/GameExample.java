/*
 * Runs one session in order: a Huawei sign-in through LoginController, a rewarded ad through
 * AdvertisementController, then a push through NotificationBroadcaster. The account and the ad
 * come from stubs filled before the calls that use them. The main looper is drained after every
 * asynchronous step, and a BiCollector at the configured BI address takes the push report before
 * the run ends.
 */
package com.branozo.onesdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.branozo.onesdk.android.NotificationBroadcaster;
import com.branozo.onesdk.platform.ads.AdvertisementController;
import com.branozo.onesdk.platform.ads.AdvertisementListener;
import com.branozo.onesdk.platform.login.HuaweiPlatform;
import com.branozo.onesdk.platform.login.LoginController;
import com.branozo.onesdk.platform.login.LoginListener;
import com.branozo.onesdk.stubs.BiCollector;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.huawei.openalliance.ad.inter.RewardAdLoader;
import com.huawei.openalliance.ad.inter.data.RewardAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Properties;
import java.util.concurrent.TimeUnit;

/**
 * Plays the game's part: signs a player in, shows a reward ad and receives a push, printing what
 * the SDK answers. Run it with: mvn -q test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    /**
     * Callbacks and the push receiver run as main-looper work, so each step drains the looper
     * before its result is read.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void play() throws Exception {
        // setup() takes the activity through create, start and resume.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Properties properties = new Properties();
        properties.load(activity.getAssets().open("onesdk.properties"));
        // Made first so the push report sent at the end has a server to reach.
        BiCollector collector = new BiCollector(properties.getProperty("httpsUrl") + properties.getProperty("biPath"));

        // Only onLogin and onGetUserInfo print; the other callbacks are left empty.
        LoginController login = new LoginController(activity, new LoginListener() {
            public void onLogin(boolean success, int socialType, String openId, String token) {
                System.out.println("onLogin: " + success + ", " + socialType + ", " + openId + ", " + token);
            }
            public void onUpdate(boolean needUpdate, int type, String info) { }
            public void onExtra(int code) { }
            public void onGetUserInfo(String userInfo) {
                System.out.println("onGetUserInfo: " + userInfo);
            }
            public void onGetFirends(String friendsInfo) { }
            public void onShareResult(String result) { }
            public void onAntiAddiction(String message) { }
        });
        AdvertisementController ads = new AdvertisementController(activity, new AdvertisementListener() {
            public void onInitResult(boolean success, String platform) {
                System.out.println("onInitResult: " + success + ", " + platform);
            }
            public void onLoadResult(boolean success, boolean isRewardAd, String platform, String errMsg) {
                System.out.println("onLoadResult: " + success + ", " + isRewardAd + ", " + platform + ", '" + errMsg + "'");
            }
            public void onShowResult(boolean success, boolean isRewardAd, String platform, String errMsg) {
                System.out.println("onShowResult: " + success + ", " + isRewardAd + ", " + platform + ", '" + errMsg + "'");
            }
        });

        // The stubbed Huawei account that login("0") signs in; its values reappear in the push
        // params below.
        HMSAgent.Game.setAccount(new GameUserData("Mia", "player-42", 1, 17));
        login.login("0");
        idle();
        // Read straight from the Huawei platform singleton once the looper has run the sign-in.
        System.out.println("signed in: " + HuaweiPlatform.getInstance().getIsLogin());

        // One rewarded ad stocked under the id that initAds passes as its parameter, so the load
        // finds it.
        RewardAdLoader.stock("example-ad-id", new RewardAd(RewardAd.Play.REWARDED, false, true));
        // Huaweiad is filed as "huaweiad", the key the readiness calls below use.
        ads.initAds("[{\"platform\":\"Huaweiad\",\"parameters\":[\"example-ad-id\"]}]");
        // An empty list loads the inited platform; the result arrives when the looper is drained.
        ads.loadAds("");
        idle();
        // The platform key when a rewarded ad is ready, else "".
        System.out.println("ad ready: '" + ads.isAdReady(true, "huaweiad") + "'");
        ads.showAds(true, "{\"platform\":\"Huaweiad\",\"parameters\":[]}");
        idle();
        // The pause and resume an activity would forward, sent to both controllers.
        login.onPause();
        ads.onPause();
        login.onResume();
        ads.onResume();
        // The one stocked ad was used up by the show, so this prints ''.
        System.out.println("ad ready after the show: '" + ads.isAdReady(true, "huaweiad") + "'");

        // Registered as in NotificationBroadcasterTest, so the notification's tap intent has a
        // launcher activity to open.
        ComponentName game = new ComponentName(activity.getPackageName(), "com.branozo.game.GameActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(game, launcher);
        // Only type, text, channel and params are sent; UID, key and URL are left out.
        activity.sendBroadcast(new Intent(activity, NotificationBroadcaster.class)
                .putExtra("notifyType", "5")
                .putExtra("notifyTitle", "Energy is full")
                .putExtra("notifyContent", "Come back, Mia: your energy is full.")
                .putExtra("channelID", "energy")
                .putExtra("channelName", "Energy")
                .putExtra("generateParams", "{\"platform\":\"huawei\",\"userId\":\"player-42\",\"maxLvl\":\"17\",\"env\":\"0\"}"));
        idle();
        // Posted under id 5, the notifyType.
        Notification notification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(5);
        System.out.println("notification 5: " + notification.extras.getString(Notification.EXTRA_TITLE) + " / "
                + notification.extras.getString(Notification.EXTRA_TEXT) + " on channel " + notification.getChannelId());
        // Waits up to 20 seconds for the push report to arrive before the collector stops; the
        // body is not checked.
        collector.nextPost(20, TimeUnit.SECONDS);
        collector.stop();
    }
}
