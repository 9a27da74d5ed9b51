package com.branozo.onesdk.platform.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;

import com.branozo.onesdk.R;
import com.branozo.onesdk.utils.Utils;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.hms.support.api.entity.game.GameUserData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginControllerTest {

    /** A game that packs none of the login SDKs. */
    @Implements(Utils.class)
    public static class ShadowUtilsWithoutSdks {
        /**
         * Every class lookup fails, whatever name is asked. The test's Config also instruments the
         * utils package, which Robolectric needs before it can shadow a class outside Android.
         */
        @Implementation
        protected static boolean hasClass(String className) {
            return false;
        }
    }

    /**
     * JUnit makes a new instance for each test, so each test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * onLogin records its four arguments joined by spaces and onGetUserInfo records its raw text,
     * so tests can compare them exactly; the other callbacks record only their name.
     */
    private final LoginListener listener = new LoginListener() {
        @Override
        public void onLogin(boolean success, int socialType, String openId, String token) {
            calls.add("onLogin " + success + " " + socialType + " " + openId + " " + token);
        }

        @Override
        public void onUpdate(boolean needUpdate, int type, String info) {
            calls.add("onUpdate");
        }

        @Override
        public void onExtra(int code) {
            calls.add("onExtra");
        }

        @Override
        public void onGetUserInfo(String userInfo) {
            calls.add(userInfo);
        }

        @Override
        public void onGetFirends(String friendsInfo) {
            calls.add("onGetFirends");
        }

        @Override
        public void onShareResult(String result) {
            calls.add("onShareResult");
        }

        @Override
        public void onAntiAddiction(String message) {
            calls.add("onAntiAddiction");
        }
    };
    private Activity activity;

    @Before
    public void setUp() {
        // HMSAgent.Game keeps the account and the last login's handler in static fields; setting
        // null clears both, so a controller from an earlier test never gets an onChange.
        HMSAgent.Game.setAccount(null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the expected onGetUserInfo payload, with the display name under name and the player
     * id under id.
     */
    private static String userInfo(GameUserData user) throws Exception {
        JSONObject info = new JSONObject();
        info.put("name", user.getDisplayName());
        info.put("id", user.getPlayerId());
        return info.toString();
    }

    @Test
    public void loginWithAuthorisedPlayerReportsUserInfo() throws Exception {
        // isAuth, the third argument, is 1 here; the next test passes 0 for an unauthorised
        // player.
        GameUserData player = new GameUserData("Ann", "player-7", 1, 12);
        HMSAgent.Game.setAccount(player);
        LoginController controller = new LoginController(activity, listener);

        controller.login("0");
        // The answer waits on the main looper, so the flag stays false until idle() runs it.
        assertFalse(HuaweiPlatform.getInstance().getIsLogin());
        idle();

        assertTrue(HuaweiPlatform.getInstance().getIsLogin());
        // Only one call arrives, so a successful sign-in is expected to send the user info but no
        // onLogin.
        assertEquals(1, calls.size());
        assertEquals(new JSONObject(userInfo(player)).toString(), new JSONObject(calls.get(0)).toString());
    }

    @Test
    public void unauthorisedPlayerOrFailedLoginSendsNoCallback() {
        // With isAuth 0 the login flag is still expected to be set, but no callback is sent.
        HMSAgent.Game.setAccount(new GameUserData("Bo", "player-8", 0, 1));
        new LoginController(activity, listener).login("0");
        idle();
        assertTrue(HuaweiPlatform.getInstance().getIsLogin());

        // Once signed out, toLogin gets NO_ACCOUNT and a null user, which is expected to clear the
        // flag, again with no callback.
        HMSAgent.Game.setAccount(null);
        HuaweiPlatform.getInstance().toLogin("0");
        idle();
        assertFalse(HuaweiPlatform.getInstance().getIsLogin());
        assertTrue(calls.isEmpty());
    }

    @Test
    public void accountChangeLogsInAgainAndNonNumericCodeStillLogsIn() throws Exception {
        // The controller is only constructed and login goes straight to the HuaweiPlatform
        // singleton with a non-numeric code, yet this listener is expected to get the results.
        new LoginController(activity, listener);
        HMSAgent.Game.setAccount(new GameUserData("Cy", "player-1", 1, 5));
        HuaweiPlatform.getInstance().toLogin("not-a-number");
        idle();
        // The first sign-in left its handler in HMSAgent, so setting a different account posts
        // onChange to it; that is expected to bring a second login for Di.
        GameUserData other = new GameUserData("Di", "player-2", 1, 9);
        HMSAgent.Game.setAccount(other);
        idle();

        assertEquals(2, calls.size());
        assertEquals(new JSONObject(userInfo(other)).toString(), new JSONObject(calls.get(1)).toString());
        assertTrue(HuaweiPlatform.getInstance().getIsLogin());
    }

    @Test
    public void featureCallsReachThePlatformAndAnswerItsDefaults() {
        // Each lifecycle hook and feature call runs once with no account signed in, and none of
        // them may reach the listener or show a toast.
        LoginController controller = new LoginController(activity, listener);
        controller.onCreate();
        controller.onStart();
        controller.onRestart();
        controller.onResume();
        controller.onPause();
        controller.onNewIntent(new Intent());
        controller.onStop();
        controller.onActivityResult(1, Activity.RESULT_OK, new Intent());
        Configuration landscape = new Configuration();
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.onConfigurationChanged(landscape);
        controller.initPush();
        controller.checkUpdate();
        controller.getFriends();
        controller.reportRoleInfo("{\"roleId\":\"1\"}");
        controller.openBBS();
        controller.logout();
        controller.onDestroy();

        assertFalse(controller.exitGame());
        assertFalse(controller.canShare());
        assertEquals("", controller.whereAPKFrom());
        assertFalse(controller.shareLinkContent(0, "https://example.org", "title", "text", "", null));
        assertFalse(controller.shareImageFile(0, "/sdcard/shot.png", null));
        assertTrue(calls.isEmpty());
        assertEquals(null, ShadowToast.getLatestToast());
    }

    @Test
    public void nullListenerShowsCallbacksAsToasts() throws Exception {
        GameUserData player = new GameUserData("Eve", "player-3", 1, 2);
        HMSAgent.Game.setAccount(player);
        // With no listener, the user info is expected as a toast prefixed with "UserInfo: "
        // instead.
        new LoginController(activity).login("0");
        idle();

        assertEquals("UserInfo: " + userInfo(player), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = ShadowUtilsWithoutSdks.class, instrumentedPackages = "com.branozo.onesdk.utils")
    public void withoutLoginSdkLoginFailsWithToastAndLogoutOnlyToasts() {
        LoginController controller = new LoginController(activity, listener);
        String message = activity.getString(R.string.onesdk_login_platform_not_found);

        controller.login("0");
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        // The expected onLogin has success false, social type -1, an empty openId (hence the
        // double space) and the message as token.
        assertEquals("onLogin false -1  " + message, calls.get(0));

        ShadowToast.reset();
        controller.logout();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        // logout shows the toast but adds no callback.
        assertEquals(1, calls.size());
        assertFalse(controller.exitGame());
        assertFalse(controller.canShare());
        assertEquals("", controller.whereAPKFrom());
    }
}
