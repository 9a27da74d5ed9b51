/*
 * Picks one login platform at construction and forwards every lifecycle, login, sharing and
 * reporting call to it. The constructor probes class names in a fixed order and builds the first
 * matching LoginPlatform by reflection with the activity and listener, so the first match wins
 * when several are packaged. Every forwarding method checks for a null platform; most then do
 * nothing, value-returning ones fall back to false or an empty string, and login and logout show a
 * "platform not found" message instead. getInstance exposes the last controller whose constructor
 * has finished.
 */
package com.branozo.onesdk.platform.login;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.widget.Toast;

import com.branozo.onesdk.R;
import com.branozo.onesdk.platform.wechat.WechatListener;
import com.branozo.onesdk.utils.Utils;

public class LoginController {
	////////////////////////////////////////////////////////////////////////
	// 单例模式

	private static LoginController			instance = null;

	/**
	 * Returns null until a constructor has run to its end; a later controller replaces the earlier
	 * one.
	 */
	public static LoginController getInstance() {
		return instance;
	}

	////////////////////////////////////////////////////////////////////////

	private Activity 						activity;
	private LoginPlatform					platform;
	private LoginListener					listener;
	/**
	 * Static, so it is shared by all controllers and reset to the current wall-clock milliseconds
	 * by every constructor call.
	 */
	public  static long						startTime;

	/**
	 * Fallback used when no listener is given: each callback only shows a short toast with its
	 * arguments, so results are visible but not acted on. It reads the controller's activity
	 * field, which the constructor sets before any platform is built.
	 */
	private LoginListener					defaultListener = new LoginListener() {

		@Override
		public void onLogin(boolean success, int socialType, String openId, String token) {
			Toast.makeText(activity, "Login result: isSuc=" + success + ", socialType=" + socialType + ",openId=" + openId + ",originalData=" + token, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onUpdate(boolean needUpdate, int type, String info) {
			Toast.makeText(activity, "onUpdate", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onExtra(int code) {
			Toast.makeText(activity, "onExtra", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onGetUserInfo(String userInfo) {
			Toast.makeText(activity, "UserInfo: " + userInfo, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onGetFirends(String friendsInfo) {
			Toast.makeText(activity, "Friends: " + friendsInfo, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onShareResult(String result) {
			Toast.makeText(activity, "Share: " + result, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onAntiAddiction(String message) {
			Toast.makeText(activity, "onAntiAddiction:" + message, Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * Same as passing a null listener, which selects defaultListener.
	 */
	public LoginController(final Activity activity) {
		this(activity, null);
	}

	public LoginController(final Activity activity, LoginListener listener) {
		this.activity = activity;
		startTime = System.currentTimeMillis();

		// The listener is resolved before any platform is built because it is handed to the
		// platform's constructor.
		if (listener == null) {
			this.listener = defaultListener;
		} else {
			this.listener = listener;
		}

		// Branches are tried top to bottom and only the first one whose class Utils.hasClass
		// reports is used; some test the vendor SDK's own class and others test the wrapper class
		// itself. A reflection failure in the chosen branch is printed and swallowed, leaving
		// platform null without trying later branches.
		if (Utils.hasClass("com.branozo.onesdk.platform.login.QuickSdkPlatform")) {
			try {
				this.platform = (LoginPlatform) Class.forName("com.branozo.onesdk.platform.login.QuickSdkPlatform").getConstructor(Activity.class, LoginListener.class).newInstance(this.activity, this.listener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if(Utils.hasClass("com.anzhi.sdk.middle.single.manage.AnzhiSingleSDK")) {
			try {
				this.platform = (LoginPlatform) Class.forName("com.branozo.onesdk.platform.login.AnzhiPlatform").getConstructor(Activity.class, LoginListener.class).newInstance(this.activity, this.listener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}  else if(Utils.hasClass("com.meizu.gamesdk.offline.core.MzGameCenterPlatform")) {
			try {
				this.platform = (LoginPlatform) Class.forName("com.branozo.onesdk.platform.login.MeizuPlatform").getConstructor(Activity.class, LoginListener.class).newInstance(this.activity, this.listener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}  else if(Utils.hasClass("com.qihoo.gamecenter.sdk.matrix.Matrix")) {
			try {
				this.platform = (LoginPlatform) Class.forName("com.branozo.onesdk.platform.login.QihooPlatform").getConstructor(Activity.class, LoginListener.class).newInstance(this.activity, this.listener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if(Utils.hasClass("com.tencent.ysdk.api.YSDKApi")) { // YSDK
			try {
				this.platform = (LoginPlatform) Class.forName("com.branozo.onesdk.platform.login.YsdkPlatform").getConstructor(Activity.class, LoginListener.class).newInstance(this.activity, this.listener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if(Utils.hasClass("com.tencent.msdk.api.WGPlatform")) { // MSDK
			try {
				this.platform = (LoginPlatform) Class.forName("com.branozo.onesdk.platform.login.MsdkPlatform").getConstructor(Activity.class, LoginListener.class).newInstance(this.activity, this.listener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if(Utils.hasClass("com.sogou.singlegame.sdk.SogouGamePlatform")) {
			try {
				this.platform = (LoginPlatform) Class.forName("com.branozo.onesdk.platform.login.SogouPlatform").getConstructor(Activity.class, LoginListener.class).newInstance(this.activity, this.listener);
			} catch (Exception e) {
				e.printStackTrace();
			}		
		} else if(Utils.hasClass("com.huawei.android.hms.agent.HMSAgent")) { // hwsdk
			try {
				this.platform = (LoginPlatform) Class.forName("com.branozo.onesdk.platform.login.HuaweiPlatform").getConstructor(Activity.class, LoginListener.class).newInstance(this.activity, this.listener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if(Utils.hasClass("com.branozo.onesdk.platform.login.HuaweiHMSPlatform")) { // HuaweiHMS
			try {
				this.platform = (LoginPlatform) Class.forName("com.branozo.onesdk.platform.login.HuaweiHMSPlatform").getConstructor(Activity.class, LoginListener.class).newInstance(this.activity, this.listener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (Utils.hasClass("com.vivo.unionsdk.open.VivoUnionCallback")) { // vivo
			try {
				this.platform = (LoginPlatform) Class.forName("com.branozo.onesdk.platform.login.VivoUnionPlatform").getConstructor(Activity.class, LoginListener.class).newInstance(this.activity, this.listener);
			} catch (Exception e) {
				e.printStackTrace();
			}	
		} else if (Utils.hasClass("com.branozo.onesdk.platform.login.OppoPlatform")) { // OppoPlatform
			try {
				this.platform = (LoginPlatform) Class.forName("com.branozo.onesdk.platform.login.OppoPlatform").getConstructor(Activity.class, LoginListener.class).newInstance(this.activity, this.listener);
			} catch (Exception e) {
				e.printStackTrace();
			}	
		} else if (Utils.hasClass("com.branozo.onesdk.platform.login.OppoOverseaPlatform")) { // OppoOverseaPlatform
			try {
				this.platform = (LoginPlatform) Class.forName("com.branozo.onesdk.platform.login.OppoOverseaPlatform").getConstructor(Activity.class, LoginListener.class).newInstance(this.activity, this.listener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (Utils.hasClass("com.branozo.onesdk.platform.login.Game233Platform")) { // Game233Platform
			try {
				this.platform = (LoginPlatform) Class.forName("com.branozo.onesdk.platform.login.Game233Platform").getConstructor(Activity.class, LoginListener.class).newInstance(this.activity, this.listener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (Utils.hasClass("com.branozo.onesdk.platform.login.XiaomiNetPlatform")) { // XiaomiNetPlatform
			try {
				this.platform = (LoginPlatform) Class.forName("com.branozo.onesdk.platform.login.XiaomiNetPlatform").getConstructor(Activity.class, LoginListener.class).newInstance(this.activity, this.listener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (Utils.hasClass("com.branozo.onesdk.platform.login.HaoWanPlatform")) { // HaoWanPlatform
			try {
				this.platform = (LoginPlatform) Class.forName("com.branozo.onesdk.platform.login.HaoWanPlatform").getConstructor(Activity.class, LoginListener.class).newInstance(this.activity, this.listener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (Utils.hasClass("com.branozo.onesdk.platform.login.BilibiliPlatform")) { // BilibiliPlatform
			try {
				this.platform = (LoginPlatform) Class.forName("com.branozo.onesdk.platform.login.BilibiliPlatform").getConstructor(Activity.class, LoginListener.class).newInstance(this.activity, this.listener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (Utils.hasClass("com.branozo.onesdk.platform.login.M4399NetPlatform")) { // M4399NetPlatform
			try {
				this.platform = (LoginPlatform) Class.forName("com.branozo.onesdk.platform.login.M4399NetPlatform").getConstructor(Activity.class, LoginListener.class).newInstance(this.activity, this.listener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if(Utils.hasClass("com.branozo.onesdk.platform.login.TapTapPlatform")) { // TapTapPlatform
			try {
				this.platform = (LoginPlatform) Class.forName("com.branozo.onesdk.platform.login.TapTapPlatform").getConstructor(Activity.class, LoginListener.class).newInstance(this.activity, this.listener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (Utils.hasClass("com.branozo.onesdk.platform.login.SamsungCPSPlatform")) { // SamsungCPSPlatform 三星
			try {
				this.platform = (LoginPlatform) Class.forName("com.branozo.onesdk.platform.login.SamsungCPSPlatform").getConstructor(Activity.class, LoginListener.class).newInstance(this.activity, this.listener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 

		// Set last, after platform selection, so getInstance keeps returning the previous value,
		// or null, while the constructor is still running.
		instance = this;
	}

	/**
	 * Lifecycle calls from here down are forwarded only when a platform was built; with none they
	 * are silent no-ops.
	 */
	public void onCreate() {
		if (this.platform != null) {
			this.platform.onCreate();
		}	
	}
	
	public void onStart() {
		if (this.platform != null) {
			this.platform.onStart();
		}
	}

	public void onRestart() {
		if (this.platform != null) {
			this.platform.onRestart();
		}
	}

	public void onResume() {
		if (this.platform != null) {
			this.platform.onResume();
		}
	}
	
	public void onPause() {
		if (this.platform != null) {
			this.platform.onPause();
		}
	}

	public void onNewIntent(Intent intent) {
		if(this.platform != null){
			this.platform.onNewIntent(intent);
		}
	}

	public void onStop() {
		if (this.platform != null) {
			this.platform.onStop();
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (this.platform != null) {
			this.platform.onActivityResult(requestCode, resultCode, intent);
		}
	}
	
	public void onDestroy() {
		if (this.platform != null) {
			this.platform.onDestroy();
		}
	}

	/**
	 * Reduces the configuration to a landscape flag; any orientation other than
	 * ORIENTATION_LANDSCAPE, including undefined, is passed as false.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		if (this.platform != null) {
			this.platform.onConfigurationChanged(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
		}
	}

	public void initPush() {
		if (this.platform != null) {
			this.platform.initPush();
		}
	}

	public void downloadYYB() {
		if (this.platform != null) {
			this.platform.downloadYYB();
		}
	}

	/**
	 * Returns the platform's answer, or false when there is no platform.
	 */
	public boolean exitGame() {
		if (this.platform != null) {
			return this.platform.exitGame();
		}

		return false;
	}

	public void openBBS() {
		if (this.platform != null) {
			this.platform.openBBS();
		}
	}

	/**
	 * The log line is written only after forwarding, and only when a platform exists.
	 */
	public void showDiffDialog() {
		if(this.platform != null) {
			   this.platform.showDiffDialog(); 
			Log.e("MsdkPlatform", "login controller showDiffDialog");
			}
	}

	public void startUpdate() {
		if(this.platform != null) {
			   this.platform.startUpdate(); 
			}
	}

	/**
	 * Without a platform the user sees a long toast and the listener still gets a failed login
	 * with socialType -1, an empty openId and the message in the token argument, so callers
	 * waiting on onLogin get an answer.
	 */
	public void login(String params) {
		if (this.platform != null) {
			this.platform.login(params);
		} else {
			String message = activity.getResources().getString(R.string.onesdk_login_platform_not_found);
			Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
			listener.onLogin(false, -1, "", message);
		}
	}

	/**
	 * Unlike login, a missing platform here only shows the toast; no listener callback is made.
	 */
	public void logout() {
		if (this.platform != null) {
			this.platform.logout();
		} else {
			String message = activity.getResources().getString(R.string.onesdk_login_platform_not_found);
			Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
		}
	}

	public void checkUpdate() {
		if (this.platform != null) {
			this.platform.checkUpdate();
		}
	}
	
	public void getFriends() {
		if (this.platform != null) {
			this.platform.getFriends();
		}
	}
	
	/**
	 * Statistics and role reports are dropped without notice when no platform was chosen.
	 */
	public void initStatistic() {
		if (this.platform != null) {
			this.platform.initStatistic();
		}
	}

	public void reportRoleInfo(String roleParam) {
		if (this.platform != null) {
			this.platform.reportRoleInfo(roleParam);
		}
	}

	/**
	 * With no platform this reports false, and whereAPKFrom below reports an empty string.
	 */
	public boolean canShare() {
		return (this.platform != null ? this.platform.canShare() : false);
	}

	public String whereAPKFrom() {
		return (this.platform != null ? this.platform.whereAPKFrom() : "");
	}

	/**
	 * Shares to the non-timeline target by passing false for isSceneTimeLine.
	 */
	public boolean shareLinkContent(final int msdkScene, final String targetUrl, final String title, final String description, final String imagePath,
									WechatListener listener) {
		return shareLinkContent(msdkScene, targetUrl, title, description, imagePath, listener, false);
	}

	/**
	 * Returns false without a platform, otherwise the platform's own result.
	 */
	public boolean shareLinkContent(int msdkScene, String targetUrl , String title, String description, String imagePath, WechatListener listener, boolean isSceneTimeLine) {
		return (this.platform != null ? this.platform.shareLinkContent(msdkScene, targetUrl , title, description, imagePath, listener, isSceneTimeLine) : false);
	}

	public boolean shareImageFile(int msdkScene, String imageFilePath, WechatListener listener) {
		return (this.platform != null ? this.platform.shareImageFile(msdkScene, imageFilePath, listener) : false);
	}
	
	/**
	 * Dropped silently when no platform was built.
	 */
	public void inviteFriends(String params) {
		if (this.platform != null) {
			this.platform.inviteFriends(params);
		}
	}

	/**
	 * Passes the captured image string on unchanged; ignored without a platform.
	 */
	public void onCaptureSuccess(String image) {
		if (this.platform != null) {
			this.platform.onCaptureSuccess(image);
		}
	}
}
