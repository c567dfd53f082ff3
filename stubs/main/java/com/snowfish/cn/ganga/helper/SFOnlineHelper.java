/*
 * Stand-in for the channel SDK (com.snowfish.cn.ganga.helper). There is no channel client, account
 * service or billing here: init succeeds; login signs in a local account of this device (a channel
 * user id made once and kept, a fresh token each login); pay logs the order and answers unpaid;
 * role data is logged; the channel has no exit dialog unless a test turns on exitDialog, one that
 * asks 退出 or 取消. Everything is logged under "SFOnlineHelper".
 */
package com.snowfish.cn.ganga.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class SFOnlineHelper {
	public static final String TAG = "SFOnlineHelper";
	private static SFOnlineLoginListener loginListener = null;
	/** Whether the channel shows its own exit dialog. */
	public static boolean exitDialog = false;

	public static void onCreate(Activity activity, SFOnlineInitListener listener) {
		listener.onResponse("success", "");
	}

	public static void setLoginListener(Activity activity, SFOnlineLoginListener listener) {
		loginListener = listener;
	}

	public static void login(Activity activity, Object customParams) {
		SharedPreferences prefs = activity.getSharedPreferences("sfonline", Context.MODE_PRIVATE);
		String userId = prefs.getString("channelUserId", "");
		if (userId.length() == 0) {
			userId = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("channelUserId", userId).apply();
		}
		SFOnlineUser user = new SFOnlineUser(userId, UUID.randomUUID().toString(), "local",
				activity.getPackageName());
		loginListener.onLoginSuccess(user, customParams);
	}

	public static void logout(Activity activity, Object customParams) {
		loginListener.onLogout(customParams);
	}

	/** Billing is not available here: the order is logged and answered unpaid. */
	public static void pay(Activity activity, int unitPrice, String itemName, int count,
			String callBackInfo, String callBackUrl, SFOnlinePayResultListener listener) {
		Log.d(TAG, "pay price=" + unitPrice + " name=" + itemName + " count=" + count
				+ " order=" + callBackInfo + " url=" + callBackUrl);
		listener.onFailed("unpaid");
	}

	public static void setData(Activity activity, String key, String value) {
		Log.d(TAG, "setData " + key + " " + value);
	}

	public static void setRoleData(Activity activity, String roleId, String roleName,
			String roleLevel, String zoneId, String zoneName) {
		Log.d(TAG, "setRoleData " + roleId + " " + roleName + " " + roleLevel + " " + zoneId
				+ " " + zoneName);
	}

	public static void exit(Activity activity, SFOnlineExitListener listener) {
		if (!exitDialog) {
			listener.onNoExiterProvide();
			return;
		}
		new AlertDialog.Builder(activity).setMessage("退出游戏？")
				.setPositiveButton("退出", (dialog, which) -> listener.onSDKExit(true))
				.setNegativeButton("取消", (dialog, which) -> listener.onSDKExit(false)).show();
	}
}
