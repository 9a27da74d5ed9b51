/*
 * Builds and posts a local notification from the extras of a received broadcast, then sends a
 * "receive_push" analytics event through Volley. onReceive copies the extras into instance fields
 * and builds a launch PendingIntent that carries the push identifiers back into the app. It
 * resolves icons and an optional custom expanded layout by resource name, then posts through
 * NotificationManager using either a notification channel (Android O and up) or legacy priority
 * and sound. reportReceivedPush runs afterwards and reads notifyType and generateParams from those
 * fields, so it depends on onReceive having set them first.
 */
package com.branozo.onesdk.android;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.media.RingtoneManager;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.branozo.onesdk.bi.BiEventRequest;
import com.branozo.onesdk.utils.AndroidUtil;
import com.branozo.onesdk.utils.NetworkVolleyManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

import org.json.JSONObject;

/**
 * notification receive
 */
public class NotificationBroadcaster extends BroadcastReceiver {

    /**
     * Each onReceive overwrites these fields from the broadcast extras; notifyType is also used as
     * the notification id and as the reported sceneId.
     */
    private String notifyUid = null;
    private String notifyType = null;
    private String notifyKey = null;
    private String notifyUrl = null;
    private String bigContentTitle = "";
    /**
     * Raw JSON text from the extras; reportReceivedPush parses it for device, user and environment
     * values.
     */
    private String generateParams = "";
    /**
     * The channel fields are used only on Android O and up, and only when both channelId and
     * channelName are non-empty.
     */
    private String channelId = "";
    private String channelName = "";
    private String description = "";

    @SuppressLint("WrongConstant")
    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = context.getPackageName();
        channelId = intent.getStringExtra("channelID");
        channelName = intent.getStringExtra("channelName");
        description = intent.getStringExtra("description");
        notifyUid = intent.getStringExtra("notifyUID");
        notifyType = intent.getStringExtra("notifyType");
        notifyKey = intent.getStringExtra("notifyKey");
        notifyUrl = intent.getStringExtra("notifyURL");
        bigContentTitle = intent.getStringExtra("bigContentTitle");
        generateParams  = intent.getStringExtra("generateParams");
        // Legacy priority is applied only when the channel path below is not taken, and it is
        // clamped there.
        int priority = intent.getIntExtra("notifyPriority", Notification.PRIORITY_DEFAULT);
        // The default is used when the extra is absent; it only matters on the channel path below.
        int importance = intent.getIntExtra("notifyImport", NotificationManager.IMPORTANCE_DEFAULT);
        String largeIcon = intent.getStringExtra("notifyLargeIcon");
        String smallIcon = intent.getStringExtra("norifySmallIcon");
        // Both flags arrive as ints: any positive value means true, and a missing extra (0) means
        // false.
        boolean isAutoCancel = intent.getIntExtra("notifyAutoCancel", 0) > 0;
        boolean showWhen = intent.getIntExtra("notifyShowWhen", 0) > 0;

        // Starting the app's own launcher activity with the push identifiers attached lets the app
        // tell which push opened it.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        launchIntent.putExtra("notifyUID", notifyUid);
        launchIntent.putExtra("notifyType", notifyType);
        launchIntent.putExtra("notifyKey", notifyKey);
        launchIntent.putExtra("notifyURL", notifyUrl);
        launchIntent.putExtra("generateParams", generateParams);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A random request code between 0 and 1000000 makes it unlikely that two pushes share a
        // PendingIntent. FLAG_CANCEL_CURRENT replaces the earlier one if they do, and
        // FLAG_IMMUTABLE keeps these extras fixed.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) Math.round(Math.random() * 1000000), launchIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Resources resources = context.getResources();
        // getIdentifier returns 0 when a name is not found, so each step falls back to the next:
        // the named mipmap, then mf_ic_notification, then ic_launcher.
        int smallIconRes = 0;
        if (!TextUtils.isEmpty(smallIcon)) {
            smallIconRes = resources.getIdentifier(smallIcon, "mipmap", packageName);
        }
        if (smallIconRes == 0) {
            smallIconRes = resources.getIdentifier("mf_ic_notification", "mipmap", packageName);
        }
        if (smallIconRes == 0) {
            smallIconRes = resources.getIdentifier("ic_launcher", "mipmap", packageName);
        }

        // This lookup and the four below feed the custom expanded view; if any of them resolves to
        // 0, that view is not built.
        int bigIconRes = resources.getIdentifier("mf_recall_notification", "drawable", packageName);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int recallNotificationLayoutRes = resources.getIdentifier("recall_notification_layout", "layout", packageName);
        int recallImgRes = resources.getIdentifier("recall_free_stype_img", "id", packageName);
        int recallContent1 = resources.getIdentifier("recall_custom_content1", "id", packageName);
        int recallContent2 = resources.getIdentifier("recall_custom_content2", "id", packageName);

        // A non-empty bigContentTitle replaces notifyTitle as the collapsed title and is also the
        // first line of the custom view.
        String contentTitle = intent.getStringExtra("notifyTitle");
        if (!TextUtils.isEmpty(bigContentTitle)) {
            contentTitle = bigContentTitle;
        }
        // Below Jelly Bean no notification is posted, but the analytics report after this block
        // still runs.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
            RemoteViews recallView = null;
            Notification.Builder builder = new Notification.Builder(context)
                    .setSmallIcon(smallIconRes)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(contentTitle)
                    .setContentText(intent.getStringExtra("notifyContent"))
                    .setAutoCancel(isAutoCancel);

            if (!TextUtils.isEmpty(largeIcon)) {
                int largeIconRes = resources.getIdentifier(largeIcon, "mipmap", packageName);
                // The large icon is skipped when it resolves to the same resource as the small
                // icon. M and up pass an Icon; older versions pass a decoded Bitmap.
                if (largeIconRes != 0 && largeIconRes != smallIconRes) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        builder.setLargeIcon(Icon.createWithResource(context, largeIconRes));
                    } else {
                        Bitmap bitmap = BitmapFactory.decodeResource(resources, largeIconRes);
                        builder.setLargeIcon(bitmap);
                    }
                }
            }
            // setWhen stamps the current time; setShowWhen exists only from N, so older versions
            // rely on setWhen alone.
            if (showWhen) {
                builder.setWhen(System.currentTimeMillis());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    builder.setShowWhen(true);
                }
            }

            // The channel path needs Android O and both channel names. Otherwise the legacy
            // priority and sound path runs, including on O and up when a channel name is missing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !TextUtils.isEmpty(channelId) && !TextUtils.isEmpty(channelName)) {
                // Values outside IMPORTANCE_NONE..IMPORTANCE_MAX (0..5) fall back to
                // IMPORTANCE_HIGH; for example, 7 becomes 4.
                if (importance > NotificationManager.IMPORTANCE_MAX || importance < NotificationManager.IMPORTANCE_NONE) {
                    importance = NotificationManager.IMPORTANCE_HIGH;
                }
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
                notificationChannel.setDescription(description);
                // On the channel path the sound is attached to the channel, because a channel's
                // settings govern sound from O onward.
                notificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), Notification.AUDIO_ATTRIBUTES_DEFAULT);
                notificationManager.createNotificationChannel(notificationChannel);
                builder.setChannelId(channelId);

            } else {
                // Values outside PRIORITY_MIN..PRIORITY_MAX (-2..2) become PRIORITY_MAX; for
                // example, 3 becomes 2.
                if (priority > Notification.PRIORITY_MAX || priority < Notification.PRIORITY_MIN) {
                    priority = Notification.PRIORITY_MAX;
                }
                builder.setPriority(priority);

                //防打扰
                if (isQuietHour()) {
                    // During quiet hours the notification is posted with no sound; outside them it
                    // uses the default notification tone.
                    builder.setSound(null);
                } else {
                    builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                }
            }

            // recallView stays null unless the drawable, the layout, all three view ids and a
            // non-empty bigContentTitle are present.
            if (bigIconRes != 0 && recallNotificationLayoutRes != 0 && recallImgRes != 0 && recallContent1 != 0 && recallContent2 != 0 && (!TextUtils.isEmpty(bigContentTitle))) {
                recallView = new RemoteViews(packageName, recallNotificationLayoutRes);
                recallView.setImageViewResource(recallImgRes, bigIconRes);
                recallView.setTextViewText(recallContent1, bigContentTitle);
                recallView.setTextViewText(recallContent2, intent.getStringExtra("notifyContent"));
            }
            //增加大图样式
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && recallView != null) {
                // From N the custom expanded view is attached through the builder before build().
                builder.setCustomBigContentView(recallView);
            }

            Notification notification = builder.build();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                // Before N the expanded view is assigned directly on the built notification; a
                // null value leaves the standard expanded layout.
                notification.bigContentView = recallView;
            }
            // notifyType doubles as the notification id, so a later push of the same type replaces
            // the one already shown.
            int id = Integer.parseInt(notifyType);
            notificationManager.notify(id, notification);
        }
        // The report is sent after posting, whatever the SDK level.
        reportReceivedPush(context);
    }

    /**
     * 上报 BI
     */
    private void reportReceivedPush(Context context) {
        // Sends one receive_push event built from the onesdk.properties asset, stored preferences
        // and the generateParams JSON. Any exception, such as a missing asset or unparsable JSON,
        // is caught and printed, so reporting never interrupts onReceive.
        AssetManager assetManager = context.getAssets();
        if (null == assetManager) return;
        try {
            Properties properties = new Properties();
            try (InputStream inputStream = assetManager.open("onesdk.properties")) {
                properties.load(inputStream);
            }

            String token = properties.getProperty("token");
            String region = properties.getProperty("region");
            // The endpoint is the httpsUrl property with biPath appended.
            String reportUrl = properties.getProperty("httpsUrl") + properties.getProperty("biPath");

            SharedPreferences preferences = context.getSharedPreferences("OneSDKPrefsFile", Context.MODE_PRIVATE);
            if (null == preferences || TextUtils.isEmpty(reportUrl)) return;
            // The stored install token takes precedence; the properties file supplies it only when
            // the preference is empty.
            String ssoGameToken = preferences.getString("onesdk.sso.game.token", "");
            if (TextUtils.isEmpty(ssoGameToken)) {
                ssoGameToken = properties.getProperty("ssoGameToken");
            }
            String iccid = preferences.getString("onesdk.iccid", "");
            String imsi = preferences.getString("onesdk.imsi", "");
            String trackingEnabled = preferences.getString("onesdk.tracking.enable", "");
            String trackingLimited = preferences.getString("onesdk.tracking.limited", "");
            String googleid = preferences.getString("onesdk.google.id", "");
            String facebookid = preferences.getString("onesdk.facebook.id", "");
            String wechatid = preferences.getString("onesdk.wechat.id", "");

            // statusId is always sent as 0.
            int pushViewTime = 0;
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("event", "receive_push");
            // sceneId is notifyType parsed as an integer, the same value used as the notification
            // id.
            jsonObject.put("sceneId", Integer.valueOf(notifyType));
            jsonObject.put("statusId", pushViewTime);

            JSONObject generateParamsJson = new JSONObject(generateParams);
            String store = generateParamsJson.optString("platform", "");
            String deviceIdString = generateParamsJson.optString("deviceId", "");
            String imei = generateParamsJson.optString("openId", "");
            String mac = generateParamsJson.optString("mac", "");
            String systemVer = generateParamsJson.optString("systemVer", "");
            String userId = generateParamsJson.optString("userId", "");
            String maxLvl = generateParamsJson.optString("maxLvl", "");
            String env = generateParamsJson.optString("env", "");
            jsonObject.put("app_version", versionName);
            jsonObject.put("store", store);
            // client_time is in whole seconds, not milliseconds.
            jsonObject.put("client_time", System.currentTimeMillis() / 1000);
            jsonObject.put("region", region);
            jsonObject.put("token", token);
            jsonObject.put("environment", 1);
            jsonObject.put("sdk_version", "1.6");
            jsonObject.put("install_token", ssoGameToken);
            // Only the string "0" maps to env 0; any other value, including an absent one (""),
            // maps to 1.
            jsonObject.put("env", "0".equals(env) ? 0 : 1);
            jsonObject.put("device_id", deviceIdString);
            // Optional identifiers here and below are added only when non-empty, so absent values
            // are left out rather than sent blank.
            if (!TextUtils.isEmpty(imei)) {
                jsonObject.put("imei", imei);
            }
            if (!TextUtils.isEmpty(mac)) {
                jsonObject.put("mac", mac);
            }
            if (!TextUtils.isEmpty(iccid)) {
                jsonObject.put("iccid", iccid);
            }
            if (!TextUtils.isEmpty(imsi)) {
                jsonObject.put("imsi", imsi);
            }
            jsonObject.put("network", AndroidUtil.getNetworkStatus(context));
            if (!TextUtils.isEmpty(trackingEnabled)) {
                jsonObject.put("tracking_enabled", trackingEnabled);
            }
            if (!TextUtils.isEmpty(trackingLimited)) {
                jsonObject.put("tracking_limited", trackingLimited);
            }
            jsonObject.put("language", AndroidUtil.getLanguage());
            jsonObject.put("os_name", "Android");
            jsonObject.put("os_version", systemVer);
            jsonObject.put("device_name", AndroidUtil.getDeviceModel());
            jsonObject.put("is_root", 0);
            jsonObject.put("userid", userId);
            jsonObject.put("level", maxLvl);

            if (!TextUtils.isEmpty(googleid)) {
                jsonObject.put("gpid", googleid);
            }
            if (!TextUtils.isEmpty(facebookid)) {
                jsonObject.put("fbid", facebookid);
            }
            if (!TextUtils.isEmpty(wechatid)) {
                jsonObject.put("wechat_id", wechatid);
            }

            // The request takes a list of serialized events; this one carries a single event.
            List<String> list = new ArrayList<>();
            list.add(jsonObject.toString());
            // Both listeners are empty, so neither success nor failure of the upload is acted on.
            BiEventRequest biEventRequest = new BiEventRequest(reportUrl, list, new Response.Listener<String[]>() {
                @Override
                public void onResponse(String[] response) { }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) { }
            });
            // The request joins the shared Volley queue and is sent asynchronously after onReceive
            // returns.
            NetworkVolleyManager.getInstance(context).addToRequestQueue(biEventRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //防打扰
    private boolean isQuietHour() {
        // Uses the device's local hour. Hours before 9 or after 22 are quiet, which covers 23:00
        // through 08:59. For example, 22:30 gives hour 22 and is not quiet, while 08:59 gives hour
        // 8 and is.
        boolean isQuiet = false;
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour < 9 || hour > 22) {
            isQuiet = true;
        }
        return isQuiet;
    }
}
