/*
 * Callbacks a login platform raises; onLogin carries the outcome with the social type, open id and
 * token, and the others pass plain strings or codes through.
 */
package com.branozo.onesdk.platform.login;

/**
 * What the game hears back from the login platform.
 */
public interface LoginListener {

    void onLogin(boolean success, int socialType, String openId, String token);

    void onUpdate(boolean needUpdate, int type, String info);

    void onExtra(int code);

    void onGetUserInfo(String userInfo);

    void onGetFirends(String friendsInfo);

    void onShareResult(String result);

    void onAntiAddiction(String message);
}
