/*
 * Base of each login SDK adapter: the controller forwards login, the activity lifecycle and
 * optional features such as update checks, friends and sharing to it, and the adapter reports
 * through its LoginListener.
 */
package com.branozo.onesdk.platform.login;

import android.app.Activity;
import android.content.Intent;

import com.branozo.onesdk.platform.wechat.WechatListener;

/**
 * One login SDK behind LoginController. A feature that a platform does not offer does nothing, or
 * answers false or "".
 */
public abstract class LoginPlatform {

    protected Activity _activity;
    protected LoginListener _listener;

    public LoginPlatform(Activity activity, LoginListener listener) {
        _activity = activity;
        _listener = listener;
    }

    /**
     * The one step every adapter must implement; params arrives as a single string whose form is
     * left to the adapter.
     */
    protected abstract void login(String params);

    protected void logout() { }

    protected void onCreate() { }

    protected void onStart() { }

    protected void onRestart() { }

    protected void onResume() { }

    protected void onPause() { }

    protected void onNewIntent(Intent intent) { }

    protected void onStop() { }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) { }

    protected void onDestroy() { }

    /**
     * Unlike the ad platforms, this hook gets only the orientation, not the Configuration.
     */
    protected void onConfigurationChanged(boolean isLandscape) { }

    protected void initPush() { }

    protected void downloadYYB() { }

    protected boolean exitGame() {
        return false;
    }

    protected void openBBS() { }

    protected void showDiffDialog() { }

    protected void startUpdate() { }

    protected void checkUpdate() { }

    protected void getFriends() { }

    protected void initStatistic() { }

    protected void reportRoleInfo(String roleParam) { }

    protected void inviteFriends(String params) { }

    protected boolean canShare() {
        return false;
    }

    /**
     * An empty string, not null, when the adapter has no answer.
     */
    protected String whereAPKFrom() {
        return "";
    }

    /**
     * The base share methods start nothing, return false and never call the WechatListener.
     */
    protected boolean shareLinkContent(int msdkScene, String targetUrl, String title, String description, String imagePath, WechatListener listener, boolean isSceneTimeLine) {
        return false;
    }

    protected boolean shareImageFile(int msdkScene, String imageFilePath, WechatListener listener) {
        return false;
    }

    protected void onCaptureSuccess(String image) { }
}
