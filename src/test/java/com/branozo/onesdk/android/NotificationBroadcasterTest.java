/*
 * Exercises NotificationBroadcaster under Robolectric: each test builds a push intent, broadcasts
 * it and drains the main looper, then reads the notification back from the shadow
 * NotificationManager or waits on a BiCollector for the BI event. Notification ids and event
 * sceneIds both equal the notifyType. localHour changes the default time zone for the whole JVM,
 * so tearDown restores it.
 */
package com.branozo.onesdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.branozo.onesdk.stubs.BiCollector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NotificationBroadcasterTest {

    private Application context;
    private ComponentName game;
    private Properties properties;
    private BiCollector collector;
    private TimeZone timeZone;
    /**
     * Scene ids eventOf skipped on the way to the one it wanted; fresh for each test, since JUnit
     * builds a new instance per test method.
     */
    private final List<Integer> passedOver = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The game's launcher activity, which the game's own manifest declares.
        game = new ComponentName(context.getPackageName(), "com.branozo.game.GameActivity");
        ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
        // The package needs a launcher activity; the first test expects the notification's content
        // intent to open exactly this component.
        packageManager.addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(game, launcher);

        properties = new Properties();
        // The token, region and ssoGameToken of this file are what the report test expects in the
        // event.
        properties.load(context.getAssets().open("onesdk.properties"));
        // The collector listens at httpsUrl plus biPath, the BI address from the same file.
        collector = new BiCollector(properties.getProperty("httpsUrl") + properties.getProperty("biPath"));
        // Saved because localHour changes the JVM-wide default.
        timeZone = TimeZone.getDefault();
    }

    @After
    public void tearDown() {
        collector.stop();
        TimeZone.setDefault(timeZone);
    }

    /** Sets the default time zone so that the local hour is the given one now. */
    private static void localHour(int hour) {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Keeps the offset in -12..11: for local 2 at UTC 20, (2 - 20 + 36) % 24 = 18, minus 12
        // gives +6, and 20 + 6 wraps to 2. The +36 keeps the dividend positive.
        int offset = ((hour - utcHour + 36) % 24) - 12;
        // %+03d writes a sign and two digits, as in GMT+06:00 or GMT-12:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    private Intent push(String notifyType, String generateParams) {
        // UID, key and URL are derived from the type so the first test can tell each extra reached
        // the content intent.
        return new Intent(context, NotificationBroadcaster.class)
                .putExtra("notifyType", notifyType)
                .putExtra("notifyUID", "uid-" + notifyType)
                .putExtra("notifyKey", "key-" + notifyType)
                .putExtra("notifyURL", "https://game.example/" + notifyType)
                .putExtra("notifyTitle", "Energy is full")
                .putExtra("notifyContent", "Come back for a free chest")
                .putExtra("generateParams", generateParams);
    }

    private void deliver(Intent intent) {
        context.sendBroadcast(intent);
        // Delivery and any work it posts to the main looper run here, before the caller's
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification posted(int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id);
    }

    /** The event of the given scene that reaches the collector; others, such as an earlier test's late one, are passed over. */
    private JSONObject eventOf(int sceneId) throws Exception {
        // One 20-second budget covers every wait in the loop, so skipped posts do not extend it.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        String body;
        // Each wait gets only the time left; a null body means the budget ran out.
        while ((body = collector.nextPost(deadline - System.nanoTime(), TimeUnit.NANOSECONDS)) != null) {
            JSONArray events = new JSONArray(body);
            assertEquals(1, events.length());
            if (events.getJSONObject(0).getInt("sceneId") == sceneId) {
                return events.getJSONObject(0);
            }
            // Recorded so a test can check that no event of a given scene came first.
            passedOver.add(events.getJSONObject(0).getInt("sceneId"));
        }
        throw new AssertionError("no event of scene " + sceneId + " reached the BI collector");
    }

    @Test
    public void showsTheNotificationOnItsChannelWithExpandedViewAndGameIntent() {
        // notifyImport 9 lies outside the importance constants; the test expects it read back as
        // IMPORTANCE_HIGH.
        Intent intent = push("7", "{}")
                .putExtra("bigContentTitle", "Your chest is waiting")
                .putExtra("channelID", "recall")
                .putExtra("channelName", "Recall")
                .putExtra("notifyImport", 9)
                .putExtra("notifyAutoCancel", 1);
        deliver(intent);

        Notification notification = posted(7);
        assertNotNull(notification);
        // bigContentTitle takes the title's place; notifyTitle shows only without it, as the next
        // test checks.
        assertEquals("Your chest is waiting", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back for a free chest", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("recall", notification.getChannelId());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // Present here with bigContentTitle; the next test, without one, expects none.
        assertNotNull(notification.bigContentView);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = manager.getNotificationChannel("recall");
        // The channel is created from channelID and channelName.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());

        // Android 12 and later refuse a PendingIntent that does not state its mutability.
        assertTrue(shadowOf(notification.contentIntent).isImmutable());
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(game, opened.getComponent());
        // Every push extra must reach the game unchanged, generateParams included.
        assertEquals("uid-7", opened.getStringExtra("notifyUID"));
        assertEquals("7", opened.getStringExtra("notifyType"));
        assertEquals("key-7", opened.getStringExtra("notifyKey"));
        assertEquals("https://game.example/7", opened.getStringExtra("notifyURL"));
        assertEquals("{}", opened.getStringExtra("generateParams"));
    }

    @Test
    public void withoutChannelClampsPriorityAndKeepsQuietHours() {
        localHour(12);
        // Noon, outside quiet hours; priority 5 lies above PRIORITY_MAX, and channelID comes
        // without channelName.
        deliver(push("3", "{}").putExtra("notifyPriority", 5).putExtra("channelID", "recall"));
        Notification daytime = posted(3);
        assertEquals("Energy is full", daytime.extras.getString(Notification.EXTRA_TITLE));
        // The priority is clamped down to PRIORITY_MAX.
        assertEquals(Notification.PRIORITY_MAX, daytime.priority);
        assertNotNull(daytime.sound);
        assertNull(daytime.bigContentView);

        // 2 a.m. local, inside quiet hours: priority -1 is in range and kept, but no sound is set.
        localHour(2);
        deliver(push("4", "{}").putExtra("notifyPriority", -1));
        Notification night = posted(4);
        assertEquals(-1, night.priority);
        assertNull(night.sound);
    }

    @Test
    public void reportsTheReceivedPushToTheBiServer() throws Exception {
        // openId is present but empty; imei is not sent at all.
        deliver(push("12", "{\"platform\":\"huawei\",\"deviceId\":\"dev-1\",\"openId\":\"\",\"mac\":\"02:00:00:00:00:01\","
                + "\"systemVer\":\"15\",\"userId\":\"u-9\",\"maxLvl\":\"31\",\"env\":\"0\"}"));

        JSONObject event = eventOf(12);
        assertEquals("receive_push", event.getString("event"));
        // token, region and install_token come from onesdk.properties when nothing is stored in
        // preferences.
        assertEquals(properties.getProperty("token"), event.getString("token"));
        assertEquals(properties.getProperty("region"), event.getString("region"));
        assertEquals(properties.getProperty("ssoGameToken"), event.getString("install_token"));
        // Params keys are renamed: platform to store, deviceId to device_id, systemVer to
        // os_version, userId to userid, maxLvl to level.
        assertEquals("huawei", event.getString("store"));
        assertEquals("dev-1", event.getString("device_id"));
        assertEquals("02:00:00:00:00:01", event.getString("mac"));
        assertFalse(event.has("imei"));
        assertEquals("15", event.getString("os_version"));
        assertEquals("u-9", event.getString("userid"));
        assertEquals("31", event.getString("level"));
        // env arrives as the string "0" and leaves as a number.
        assertEquals(0, event.getInt("env"));
    }

    @Test
    public void storedSsoTokenWinsAndBadParamsPostNothing() throws Exception {
        // commit writes synchronously, so the values are in place before the push arrives.
        context.getSharedPreferences("OneSDKPrefsFile", Context.MODE_PRIVATE).edit()
                .putString("onesdk.sso.game.token", "stored-sso").putString("onesdk.imsi", "460001").commit();

        // Params that are not JSON still post the notification.
        deliver(push("21", "not json"));
        assertNotNull(posted(21));
        // A second, valid push follows so there is an event to wait for.
        deliver(push("22", "{\"env\":\"1\"}"));

        JSONObject event = eventOf(22);
        // Proves only that no scene-21 event arrived before scene 22's.
        assertFalse(passedOver.contains(21));
        // The stored SSO token wins over the ssoGameToken property.
        assertEquals("stored-sso", event.getString("install_token"));
        // imsi comes from the stored preference, not from params.
        assertEquals("460001", event.getString("imsi"));
        assertEquals(1, event.getInt("env"));
        // Keys missing from params, such as mac, are left out of the event.
        assertFalse(event.has("mac"));
    }
}
