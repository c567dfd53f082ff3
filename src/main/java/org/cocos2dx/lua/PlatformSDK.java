/*
 * Connects the game's Lua layer to the SFOnlineHelper channel SDK and to the game's own login
 * server. initSDK installs the login listener once the SDK reports success. A channel login then
 * leads to onLogin, which posts device and account data to the server and sends the results back
 * to Lua as "name|payload" strings through LuaJavaBridge.pushPlatformFunc. Static flags (mInited,
 * mLogining, mLogined, mUserLogout) decide when loginSDK may start a login. Role fields cached by
 * submitExtendData feed the reports that setData sends to the SDK.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.snowfish.cn.ganga.helper.SFOnlineExitListener;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlineInitListener;
import com.snowfish.cn.ganga.helper.SFOnlineLoginListener;
import com.snowfish.cn.ganga.helper.SFOnlinePayResultListener;
import com.snowfish.cn.ganga.helper.SFOnlineUser;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformSDK {
	
	/**
	 * Log tag used by every Log.d call in this class.
	 */
	static String TAG = "jzbrm";
	private static boolean mShowExit = false;
	/**
	 * Role fields are filled by submitExtendData and read by setData, so setData reports whatever
	 * role was submitted last.
	 */
	private static String mRoleId = null;
	private static String mZsLevel = null;
	private static String mRoleName = null;
	private static String mRoleLevel = null;
	private static String mZoneId = null;
	private static String mZoneName = null;
	private static String mToken = null;
	private static String mLoginKey = null;
	private static JSONObject mRoleJson = null;
	
	/**
	 * Set by logoutSDK so that onLogout can tell a logout the game asked for from one started by
	 * the channel.
	 */
	static boolean mUserLogout = false;
	/**
	 * True only after the server returns a non-empty loginKey; cleared by onLogout and
	 * onLoginFailed.
	 */
	static boolean mLogined = false;
	/**
	 * True while a server authentication request is being built or is in flight.
	 */
	static boolean mLogining = false;
	/**
	 * Set when SDK init reports success; nothing here clears it.
	 */
	static boolean mInited = false;
	/**
	 * Time in milliseconds of the last levelchange event, sent as roleLevelMTime; it stays 0 until
	 * the first level change.
	 */
	private static long mLevelChange = 0;
	
	public static void initSDK(final Activity activity){
		// Status is compared ignoring case; any status other than success or fail is ignored.
		SFOnlineHelper.onCreate(activity, new SFOnlineInitListener() {
			
			@Override
			public void onResponse(String status, String message) {
				if (status.equalsIgnoreCase("success")) {
					Log.d(TAG, "init success");
					mInited = true;
					SFOnlineHelper.setLoginListener(activity, new SFOnlineLoginListener() {
						
						@Override
						public void onLoginSuccess(SFOnlineUser user, Object object) {
							String productCode = user.getProductCode();
							String channelId = user.getChannelId();
							String token = user.getToken();
							String channelUserId = user.getChannelUserId();
							// responseMsg is only logged; the server receives the user id and
							// token separately.
							String responseMsg = productCode + "#" + channelId + "^^^" + channelUserId;
							Log.d(TAG, responseMsg);
							// the server expects the token and channel id joined by '#'
							onLogin(activity, channelUserId, token+"#"+channelId);
							YileUtil.hideSystemUi(activity);
						}
						
						@Override
						public void onLoginFailed(String reason, Object customParams) {
							mLogining = false;
							mLogined = false;
						}
						
						@Override
						public void onLogout(Object customParams) {
							Log.d(TAG, "loging out");
							// only notify the game when the logout was not requested by the game itself
							if (mUserLogout == false) {
								LuaJavaBridge.pushPlatformFunc("onLogout");
							}
							// Reset after every logout callback so that the next channel-started
							// logout notifies Lua again.
							mUserLogout = false;
							mLogined = false;
							mLogining = false;
						}
					});
				} else if (status.equalsIgnoreCase("fail")) {
					Log.d(TAG, "init fail");
				}
			}
		});
	}
	
	/**
	 * Does nothing before init succeeds, while a server authentication is running, or once logged
	 * in, so repeated calls never start a second channel login.
	 */
	public static void loginSDK(Activity activity){
		if (mInited != true) {
			return;
		}
		if (mLogining != true) {
			if (mLogined != true) {
				SFOnlineHelper.login(activity, "Login");
			}
		}
	}
	
	public static void logoutSDK(Activity activity){
		// Must be set before the logout call so that onLogout, when it fires, skips the Lua
		// onLogout push.
		mUserLogout = true;
		SFOnlineHelper.logout(activity, "LoginOut");
	}
	
	/**
	 * The token arrives as "token#channelId" from the login listener.
	 */
	public static void onLogin(final Activity activity, String userId, String token){
		// Cleared again when the request finishes and on the exception paths below.
		mLogining = true;
		JSONObject jsonBody;
		try {
			// String resources are looked up by name at runtime, so each channel build can supply
			// its own sku, platform id, tag and server URL.
			int appSkuId = activity.getResources().getIdentifier("app_sku", "string", activity.getPackageName());
			int platId = activity.getResources().getIdentifier("platform_id", "string", activity.getPackageName());
			int platformTag = activity.getResources().getIdentifier("platform_tag", "string", activity.getPackageName());
			int urlId = activity.getResources().getIdentifier("userlogin_url", "string", activity.getPackageName());
			jsonBody = new JSONObject();
			jsonBody.put("deviceOs", android.os.Build.VERSION.RELEASE);
			jsonBody.put("deviceVender", android.os.Build.MANUFACTURER);
			jsonBody.put("deviceId", YileUtil.getUUID(activity));
			jsonBody.put("idfa", YileUtil.getUUID(activity));
			jsonBody.put("deviceType", android.os.Build.MODEL);
			jsonBody.put("token", token);
			jsonBody.put("accountId", userId);
			jsonBody.put("sku", activity.getString(appSkuId));
			// These are the versions cached from earlier logins, or "0" before any are stored;
			// onSuccess below updates them.
			jsonBody.put("serverVersion", YileUtil.getStringForKey(activity, "serverVersion", "0"));
			jsonBody.put("anncVersion", YileUtil.getStringForKey(activity, "anncVersion", "0"));
			jsonBody.put("pid", activity.getString(platId));
			jsonBody.put("ptag", activity.getString(platformTag));
			PackageInfo packageInfo = null;
			try {
				packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			jsonBody.put("versionName", packageInfo.versionName);
			jsonBody.put("versionCode", packageInfo.versionCode);
			jsonBody.put("assetVersion", YileUtil.getStringForKey(activity, "android-assets-version", "0"));
			AsyncHttpClient httpClient = new AsyncHttpClient();
			httpClient.addHeader("Content-Type", "application/json");
			// The indicator is hidden again in both onFailure and onSuccess.
			YileUtil.showActivityIndicator(activity, "正在登录......");
			httpClient.post(activity, activity.getString(urlId)+"/playerauth", new StringEntity(jsonBody.toString()), "application/json", new JsonHttpResponseHandler(){
			    @Override
			    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			       super.onFailure(statusCode, headers, throwable, errorResponse);
			       YileUtil.hideActivityIndicator(activity);
			       Log.d(TAG, "failure"+statusCode);
			       mLogining = false;
			    }
			    @Override
			    public void onFinish() {
			       mLogining = false;
			    }
			    @Override
			    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			        super.onSuccess(statusCode, headers, response);
			        YileUtil.hideActivityIndicator(activity);
			        try {
						// Code 0 means success; any other code shows the server's message in a
						// toast and sends nothing to Lua.
						int code = response.getInt("code");
						if (code == 0) {
							JSONObject data = response.optJSONObject("data");
							// If the cached version is "3" and anncInfo carries version "4", then
							// "4" is stored and "onAnnc|4" is pushed. Without anncInfo, the cached
							// "3" is pushed, so Lua always gets onAnnc when the code is 0.
							String anncVersion = YileUtil.getStringForKey(activity, "anncVersion", "0");
							if (!data.isNull("anncInfo")) {
								JSONObject announce = data.optJSONObject("anncInfo");
								anncVersion = announce.optString("version");
								YileUtil.setStringForKey(activity, "anncVersion", anncVersion);
							}
							LuaJavaBridge.pushPlatformFunc("onAnnc|"+anncVersion);
							if (!data.isNull("serverInfo")) {
								JSONObject serverInfo = data.optJSONObject("serverInfo");
								if (!serverInfo.isNull("servers")) {
									String serverVersion = serverInfo.optString("version");
									JSONArray serverList = serverInfo.optJSONArray("servers");
									
									// cache the server list locally
									try (FileOutputStream fos = activity.openFileOutput("serverList.json", Activity.MODE_PRIVATE)) {
										fos.write(serverList.toString().getBytes());
										YileUtil.setStringForKey(activity, "serverVersion", serverVersion);
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
							if (!data.isNull("lastserver")) {
								JSONObject lastserver = data.optJSONObject("lastserver");
								// The last server is forwarded to Lua as JSON text.
								LuaJavaBridge.pushPlatformFunc("onLast|"+lastserver.toString());
							}
							JSONObject player = data.optJSONObject("player");
							mLoginKey = player.optString("loginKey");
							// An empty loginKey sends no onLogin to Lua and leaves mLogined false,
							// so loginSDK can try again.
							if (mLoginKey.length() > 0) {
								mLogined = true;
								LuaJavaBridge.pushPlatformFunc("onLogin|"+mLoginKey);
							}
						} else {
							Toast.makeText(activity, response.getString("message"), Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
			    } 
			});
		} catch (JSONException e1) {
			e1.printStackTrace();
			mLogining = false;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			mLogining = false;
		}
	}
	
	/**
	 * Starts a channel payment whose result is reported to the server at callbackUrl.
	 */
	public static void payForVcoin(Activity activity, String productId, int amount){
		int resId = activity.getResources().getIdentifier("app_sku", "string", activity.getPackageName());
		int urlId = activity.getResources().getIdentifier("userlogin_url", "string", activity.getPackageName());
		int platformTag = activity.getResources().getIdentifier("platform_tag", "string", activity.getPackageName());
		// payment notification URL built from the login URL without its "/api" part
		String callbackUrl = activity.getString(urlId).replace("/api", "")+"/"+activity.getString(platformTag)+"/payment/sku/"+activity.getString(resId);
		// The first argument and the item name both use 100*amount, so amount 6 gives 600 and the
		// name "600元宝".
		SFOnlineHelper.pay(activity, 100*amount, 100*amount + "元宝", 1, productId, callbackUrl, new SFOnlinePayResultListener() {
			
			// The payment callbacks only log.
			@Override
			public void onSuccess(String message) {
				Log.d(TAG, "支付成功");
			}
			
			@Override
			public void onOderNo(String orderNo) {
				Log.d(TAG, "订单"+orderNo);
			}
			
			@Override
			public void onFailed(String message) {
				Log.d(TAG, "支付失败");
			}
		});
	}
	
	/**
	 * Reads vip, createtime and guild from the role JSON and combines them with the role fields
	 * cached by submitExtendData. If any of these keys is missing, the JSONException is caught and
	 * nothing is sent.
	 */
	private static void setData(final Activity activity, String serverType, JSONObject roleJson){
		try {
			int vip = roleJson.getInt("vip");
			int createTime = roleJson.getInt("createtime");
			String guild = roleJson.getString("guild");
			if (guild.equals("")) {
				// An empty guild name is replaced by a fixed "no guild" label before it is
				// reported.
				guild = "无帮派";
			}
			JSONObject showData = new JSONObject();
			showData.put("roleId", mRoleId);
			showData.put("roleName", mRoleName);
			showData.put("roleLevel", mRoleLevel);
			showData.put("zoneId", mZoneId);
			showData.put("zoneName", mZoneName);
			// Balance is always reported as "0".
			showData.put("balance", "0");
			showData.put("vip", ""+vip);
			showData.put("partyName", guild);
			showData.put("roleCTime", createTime);
			showData.put("roleLevelMTime", mLevelChange);
			SFOnlineHelper.setData(activity, serverType, showData.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void showExit(final Activity activity, boolean use){
		// Lets the channel show its own exit dialog; if ifExit is true, the activity finishes and
		// the process ends.
		SFOnlineHelper.exit(activity, new SFOnlineExitListener() {
			
			@Override
			public void onSDKExit(boolean ifExit) {
				Log.d(TAG, "exit game");
				if (ifExit) {
					activity.finish();
					System.exit(0);
				}
			}
			
			@Override
			public void onNoExiterProvide() {
				// the channel has no exit dialog, so show our own
				YileUtil.showMyAlert(activity, "提示", "是否退出游戏？", "退出", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// finish closes the activity, then System.exit ends the process.
						activity.finish();
						System.exit(0);
					}
				}, "再玩会", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
			}
		});
		
	}
	
	/**
	 * Runs on the UI thread. It first caches all role fields, then dispatches on event: createrole
	 * reports "createrole", entergame also calls setRoleData before "enterServer", and levelchange
	 * stamps the time before "levelup". Other events only update the cache. A missing key throws
	 * partway through, which leaves the cache partly updated and sends nothing.
	 */
	public static void submitExtendData(final Activity activity, final JSONObject roleJson){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				mRoleJson = roleJson;
				try {
					mRoleId = roleJson.getString("roleId");
					mRoleName = roleJson.getString("roleName");
					mRoleLevel = roleJson.getString("roleLevel");
					mZsLevel = roleJson.getString("zsLevel");
					mZoneId = roleJson.getString("zoneId");
					mZoneName = roleJson.getString("zoneName");
					
					if (roleJson.getString("event").equals("createrole")) {
						setData(activity, "createrole", mRoleJson);
					} else if (roleJson.getString("event").equals("entergame")) {
						SFOnlineHelper.setRoleData(activity, mRoleId, mRoleName, mRoleLevel, mZoneId, mZoneName);
						setData(activity, "enterServer", mRoleJson);
					} else if (roleJson.getString("event").equals("levelchange")) {
						// The timestamp is set before setData, so the levelup report carries this
						// change's time.
						mLevelChange = System.currentTimeMillis();
						setData(activity, "levelup", mRoleJson);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    }
		});
		
	}

}
