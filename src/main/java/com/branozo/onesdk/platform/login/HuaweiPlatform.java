/*
 * Drives game login through HMSAgent and forwards the signed-in player's display name and player
 * ID to the login listener as a JSON string. login passes a request code parsed from its argument,
 * re-runs itself with "1" when the agent reports a change, and records in _isLogin whether the
 * last result succeeded.
 */
package com.branozo.onesdk.platform.login;

import android.app.Activity;
import android.util.Log;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.hms.support.api.entity.game.GameUserData;

import org.json.JSONObject;

public class HuaweiPlatform extends LoginPlatform {
	private static final String TAG						= "HuaweiPlatform";
	/**
	 * Holds the most recently constructed instance; getInstance returns null until one exists.
	 */
	private static HuaweiPlatform _huaweiPlatform;
	private boolean _isLogin = false;

	public HuaweiPlatform(Activity activity, LoginListener listener) {
		super(activity, listener);
		_huaweiPlatform = this;
	}
	
	public static  HuaweiPlatform getInstance() {
		return _huaweiPlatform;
	}
	
	public boolean getIsLogin() {
		return _isLogin;
	}
	
	public void toLogin(String params) {
		this.login(params);
	}
	
	@Override
	protected void login(String params){
		
		// Stays 0 when params is null or not an integer.
		int curRequestCode = 0;
		try {
			curRequestCode = Integer.parseInt(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		HMSAgent.Game.login(new LoginHandler() {

			@Override
			public void onChange() {
				login("1");
			}

			@Override
			public void onResult(int retCode, GameUserData user) {
				Log.i(TAG, "game login: onResult: retCode=" + retCode);
				// Cleared first so a failed result never leaves an earlier success visible through
				// getIsLogin.
				_isLogin = false;
				if (retCode != 0 || user == null) {
					return;
				}
				Log.i(TAG, "game login: onResult: user=" + user.getDisplayName() + "|" + user.getPlayerId() + "|"
						+ user.getIsAuth() + "|" + user.getPlayerLevel());
				_isLogin = true;
				// A successful login whose getIsAuth is not 1 sets _isLogin but sends no user
				// info.
				if (user.getIsAuth() == 1) {
					try {
						JSONObject jo = new JSONObject();
						jo.put("name", user.getDisplayName());
						jo.put("id", user.getPlayerId());						
						String userInfo = jo.toString();
						_listener.onGetUserInfo(userInfo);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, curRequestCode);
	}

	@Override
	protected void onCreate() {
		
	}

}
