/*
 * Bridges Lua script calls to Android services and to the YunvaImSdk voice library, and pushes
 * results back into Lua. Lua calls the static methods directly or sends JSON commands to
 * callVoiceChat and callPlatformFunc, which parse on the caller's thread and run the work on the
 * UI thread. Voice SDK results come back through messageEventListener, which formats them as
 * semicolon-separated strings and hands them to pushPlatformFunc. pushPlatformFunc runs the Lua
 * callback registered with setPlatfromListener on the GL thread. Static state is shared by all
 * these calls: the activity, the Lua callback handle and the voice-init flag.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.yunva.im.sdk.lib.YvLoginInit;
import com.yunva.im.sdk.lib.core.YunvaImSdk;
import com.yunva.im.sdk.lib.event.MessageEvent;
import com.yunva.im.sdk.lib.event.MessageEventListener;
import com.yunva.im.sdk.lib.event.MessageEventSource;
import com.yunva.im.sdk.lib.event.RespInfo;
import com.yunva.im.sdk.lib.model.login.ImThirdLoginResp;
import com.yunva.im.sdk.lib.model.login.ThirdBindInfoResp;
import com.yunva.im.sdk.lib.model.tool.DownloadFileResp;
import com.yunva.im.sdk.lib.model.tool.ImAudioPlayResp;
import com.yunva.im.sdk.lib.model.tool.ImAudioRecognizeResp;
import com.yunva.im.sdk.lib.model.tool.ImAudioRecordResp;
import com.yunva.im.sdk.lib.model.tool.ImUploadFileResp;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class LuaJavaBridge {
	private static String TAG = "jzbrm";
	/**
	 * Captured once when the class loads and never reassigned here, so if the activity is not yet
	 * available at that moment every method that checks it stays a no-op.
	 */
	private static Cocos2dxActivity mContext = (Cocos2dxActivity)AppActivity.getContext();
	/**
	 * Lua function handle used by pushPlatformFunc; 0 until setPlatfromListener is called.
	 */
	private static int platformListener = 0;
	/**
	 * Set only after an init_yaya command succeeds; callVoiceChat ignores every other voice
	 * command until then.
	 */
	private static boolean _imInit = false;
	private static boolean _yvInit = false;

	public LuaJavaBridge() {

	}

	public static void setPlatfromListener(int func) {
		platformListener = func;
	}

	public static void setCustomDialog(){
		YileUtil.setCustomDialog();
	}

	public static void showActivityIndicator(String title, String message) {
		if (mContext != null) {
			YileUtil.showActivityIndicator(mContext, "");
		}
	}

	public static void hideActivityIndicator() {
		if (mContext != null) {
			YileUtil.hideActivityIndicator(mContext);
		}
	}

	/**
	 * Chooses the toast length from delay: values below 3 (for example 2) give a short toast, 3 or
	 * more give a long one. Runs on the UI thread because the caller may be on the GL thread.
	 */
	public static void showToast(final String msg, final int delay) {
		if (mContext != null) {
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (delay < 3) {
						Toast.makeText(mContext, msg,Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext, msg,Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}

	public static void openURL(String sURL) {
		if (mContext != null) {
			Uri uri = Uri.parse(sURL);  
			mContext.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
	}

	/**
	 * Builds a per-app voice folder from the app_sku and platform_tag string resources, for
	 * example "abc" and "x" give "/abc_voice_x/". It goes under external storage when that is
	 * mounted, otherwise under the app's internal files directory. Any exception, such as a
	 * missing resource, leaves the result as "".
	 */
	public static String getVoicePath(Context context) {
		String strSDCardPath = "";
		try {
			boolean mounted = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
			int _app_sku = context.getResources().getIdentifier("app_sku",
					"string", context.getPackageName());
			String app_sku = context.getString(_app_sku);
			int _platform_tag = context.getResources().getIdentifier("platform_tag",
					"string", context.getPackageName());
			String platform_tag = context.getString(_platform_tag);
			String pathRoot = "/" + app_sku + "_voice_" + platform_tag + "/";
			if (mounted) {
				strSDCardPath = Environment.getExternalStorageDirectory()
						.toString() + pathRoot;
			} else {
				if (mContext != null) {
					strSDCardPath = mContext.getFilesDir().getAbsolutePath()
							+ pathRoot;
				}
			}
		} catch (Exception e) {
		}
		return strSDCardPath;
	}

	/**
	 * Order matters: the SDK is initialised with the voice path first, then configured. Listeners
	 * are registered before the binding request is sent, so that the responses reach
	 * messageEventListener.
	 */
	public static void initRecord(Activity context, String appid) {
		YunvaImSdk.getInstance().init(context, appid, getVoicePath(context), false, false);
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		int flags = 0;
		try {
			// If the package lookup fails, the stack trace is printed and setup carries on without
			// a version name.
			PackageInfo packageInfo = pm.getPackageInfo(packageName, flags);
			String version_name = packageInfo.versionName;
			YunvaImSdk.getInstance().setAppVesion(version_name);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		YunvaImSdk.getInstance().clearCache();
		// Each event code registered below must also have a case in messageEventListener's switch
		// for its result to be handled.
		YunvaImSdk.getInstance().setRecordConfig(30, false, (byte) 1);
		YunvaImSdk.getInstance().setSpeech_language(1, 0);

		MessageEventSource.getSingleton().addLinstener(102409, messageEventListener);
		MessageEventSource.getSingleton().addLinstener(102402, messageEventListener);
		MessageEventSource.getSingleton().addLinstener(102417, messageEventListener);
		MessageEventSource.getSingleton().addLinstener(102419, messageEventListener);
		MessageEventSource.getSingleton().addLinstener(102404, messageEventListener);
		MessageEventSource.getSingleton().addLinstener(102421, messageEventListener);
		MessageEventSource.getSingleton().addLinstener(69635, messageEventListener);
		MessageEventSource.getSingleton().addLinstener(69653, messageEventListener);

		YvLoginInit.context = context;
	    YvLoginInit.initApplicationOnCreate(context.getApplication(), appid);

	    // The UUID is reduced before use as both uid and nickname: "12a0-4f" loses its dash to
	    // become "12a04f" and then its zeros to become "12a4f".
	    String uuid = YileUtil.getUUID(context);
	    uuid = uuid.replace("-", "");
	    uuid = uuid.replace("0", "");
	    String uSignature = "{\"uid\":\""+ uuid +"\",\"nickname\":\"" +uuid+ "\"}";
	    List<String> uunionIdList = new ArrayList<String>();
	    //第三方标识拼装完毕，开始发起绑定
	    uunionIdList.add("0x001");
	    uunionIdList.add("0x002");
	    YunvaImSdk.getInstance().Binding(uSignature, "1", uunionIdList);
	}

	/**
	 * Clears the SDK cache, logs out of the SDK and releases the login module, undoing what
	 * initRecord set up.
	 */
	public static void clearCache() {
		YunvaImSdk.getInstance().clearCache();
		YunvaImSdk.getInstance().logout();
		YvLoginInit.release();
	}

	public static void startAudioRecord() {
		// The current time in milliseconds serves as the recording's identifier. A false return
		// from the SDK leads to a toast asking the user to enable recording permission.
		String path = System.currentTimeMillis() + "";
		if (!YunvaImSdk.getInstance().startAudioRecord("", path, (byte) 1)) {
			Toast.makeText(mContext, "请开启系统录音权限！", Toast.LENGTH_SHORT).show();
		}
	}

	public static void stopAudioRecord() {
		YunvaImSdk.getInstance().stopAudioRecord();
	}

	public static void uploadFile(String url, String fileid) {
		YunvaImSdk.getInstance().uploadFile(url, fileid);
	}

	public static void playRecord(String url, String fileid) {
		String str = url.substring(0, url.lastIndexOf(".amr")) + ".amr";
		if (str.indexOf("http://") < 0 && str.indexOf("https://") < 0) {
			YunvaImSdk.getInstance().playAudio("", str, fileid);
		} else {
			if (!YunvaImSdk.getInstance().isCacheFileExist(str)) {
				downloadFile(str, fileid);
			} else {
				YunvaImSdk.getInstance().playAudio(str, "", fileid);
			}
		}
	}

	public static void stopPlayAudio() {
		YunvaImSdk.getInstance().stopPlayAudio();
	}

	public static void recognizeUrl(String url, String fileid) {
		YunvaImSdk.getInstance().startAudioRecognizeUrl(url, fileid);
	}

	public static void recognizeFile(String url, String fileid) {
		YunvaImSdk.getInstance().startAudioRecognizeAndReturnUrl(url, fileid);
	}

	public static void downloadFile(String filename, String fileid) {
		YunvaImSdk.getInstance().downloadFileReq(filename, "", fileid);
	}

	/**
	 * Returns 0 when there is no network, 1 when a network is available, and 2 when one is
	 * available and the Wi-Fi radio is enabled. The Wi-Fi check looks at the radio state, not at
	 * which network is active.
	 */
	public static int getNetState() {
		int result = 0;
		//获取检测网络状态的管理者
		ConnectivityManager manager = (ConnectivityManager) Cocos2dxActivity.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if( manager != null ) {
			//获取系统服务的返回值有可能返回空值
			boolean isConnected = false;
			try {
				// getActiveNetworkInfo can return null when nothing is connected; the resulting
				// exception is caught and reported as 0.
				isConnected = manager.getActiveNetworkInfo().isAvailable();
			} catch (Exception e) {
				return result;
			}
			
			if( isConnected ) {
				result = 1;

				//返回wifi服务的管理者
				WifiManager wifiManager = (WifiManager) Cocos2dxActivity.getContext().getSystemService(Context.WIFI_SERVICE);
				if( wifiManager != null && wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED ) {
					//wifi 打开
					result = 2;
				}
			}
		}
		
		return result;
	}

	/**
	 * Maps a key from Lua to a value; an unknown key or a missing activity gives "". Most keys
	 * read a string resource of the same name by lookup, but "update_url" reads the userlogin_url
	 * resource. "device_size" returns "width|height" in pixels, for example "1080|1920".
	 */
	public static String getConfigString(String strName) {
		String retString = "";
		if (mContext == null) {
			return retString;
		}
		if (strName.equals("system_code")) {
			retString = YileUtil.getUUID(mContext);
		} else if (strName.equals("system_name")) {
			retString = YileUtil.getSystemName();
		} else if (strName.equals("platform_name")) {
			int _platform_name = mContext.getResources().getIdentifier("platform_name",
					"string", mContext.getPackageName());
			retString = mContext.getString(_platform_name);
		} else if (strName.equals("platform_tag")) {
			int _platform_tag = mContext.getResources().getIdentifier("platform_tag",
					"string", mContext.getPackageName());
			retString = mContext.getString(_platform_tag);
		} else if (strName.equals("platform_id")) {
			int _platform_id = mContext.getResources().getIdentifier("platform_id",
					"string", mContext.getPackageName());
			retString = mContext.getString(_platform_id);
		} else if (strName.equals("app_sku")) {
			int _app_sku = mContext.getResources().getIdentifier("app_sku",
					"string", mContext.getPackageName());
			retString = mContext.getString(_app_sku);
		} else if (strName.equals("update_url")) {
			int _userlogin_url = mContext.getResources().getIdentifier("userlogin_url",
					"string", mContext.getPackageName());
			retString = mContext.getString(_userlogin_url);
		} else if (strName.equals("version_name")) {
			// The version and assets values come from static fields of UpdateActivity.
			retString = UpdateActivity.versionName;
		} else if (strName.equals("version_code")) {
			retString = UpdateActivity.versionCode + "";
		} else if (strName.equals("assets_code")) {
			retString = UpdateActivity.assetsCode;
		} else if (strName.equals("device_size")) {
			DisplayMetrics dm = mContext.getResources().getDisplayMetrics();  
			int screenWidth = dm.widthPixels;  
			int screenHeight = dm.heightPixels;
			retString = screenWidth + "|" + screenHeight;
		}
		return retString;
	}
	
	/**
	 * Expects JSON with a "func" field, plus "appid" for init_yaya and "url" and "flag" for play,
	 * recognize and download. Malformed JSON or a missing func is caught here and nothing is
	 * dispatched.
	 */
	public static void callVoiceChat(final String json) {
		if (mContext != null) {
			try {
				final JSONObject jsonObject = new JSONObject(json);
				final String func = jsonObject.getString("func");
				mContext.runOnUiThread(new Runnable() {
					public void run() {
						try {
							// init_yaya then falls through to the flag check, but no branch below
							// matches it, so it only initialises.
							if (func.equals("init_yaya")) {
								String appid = jsonObject.getString("appid");
								if (mContext != null) {
									LuaJavaBridge.initRecord(mContext, appid);
									_imInit = true;
								}
							}
							if (_imInit == false) {
								return;
							}
							
							if (func.equals("start_record")) {
								startAudioRecord();
							} else if (func.equals("stop_record")) {
								stopAudioRecord();
							} else if (func.equals("play_voice")) {
								String url = jsonObject.getString("url");
								String flag = jsonObject.getString("flag");
								playRecord(url, flag);
							} else if (func.equals("stop_voice")) {
								stopPlayAudio();
							} else if (func.equals("recognize_url")) {
								String url = jsonObject.getString("url");
								String flag = jsonObject.getString("flag");
								recognizeUrl(url, flag);
							} else if (func.equals("recognize_file")) {
								String url = jsonObject.getString("url");
								String flag = jsonObject.getString("flag");
								recognizeFile(url, flag);
							} else if (func.equals("download_file")) {
								String url = jsonObject.getString("url");
								String flag = jsonObject.getString("flag");
								downloadFile(url, flag);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Dispatches platform SDK commands on the UI thread. For pay, optString and optInt give "" and
	 * 0 when the order or money fields are absent. Unknown func values, showToolBar and
	 * hideToolBar do nothing.
	 */
	public static void callPlatformFunc(final String json) {
		if (mContext != null) {
			try {
				final JSONObject jsonObject = new JSONObject(json);
				final String func = jsonObject.getString("func");
				mContext.runOnUiThread(new Runnable() {
					public void run() {
						try {
							if (func.equals("login")) {
								PlatformSDK.loginSDK(mContext);
							} else if (func.equals("logout")) {
								PlatformSDK.logoutSDK(mContext);
							} else if (func.equals("pay")) {
								String order = jsonObject.optString("order");
								int money = jsonObject.optInt("money");
								PlatformSDK.payForVcoin(mContext, order, money);
							} else if (func.equals("submitExtendData")) {//角色信息
								Log.d(TAG, "角色信息====" + jsonObject.toString());
								PlatformSDK.submitExtendData(mContext, jsonObject);
							}else if (func.equals("showExit")) {
								PlatformSDK.showExit(mContext, true);
							} else if (func.equals("showToolBar")) {
								// no action
							} else if (func.equals("hideToolBar")) {
								// no action
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Every SDK result to Lua passes through here. The callback is run on the GL thread, where the
	 * Lua state lives, with the message string as its only argument.
	 */
	public static void pushPlatformFunc(final String dict) {
		if (mContext != null) {
			mContext.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
							platformListener, dict);
				}
			});
		}
	}
	
    /**
     * Turns each registered SDK event into a string of the form "name;field;field;field" for Lua.
     * Codes not listed fall to default and are ignored.
     */
    public static MessageEventListener messageEventListener = new MessageEventListener() {

        @Override
        public void handleMessageEvent(MessageEvent event) {
            RespInfo resp = event.getMessage();
            
            String msg="";
            switch (event.getbCode()) {
            case 69635:
             	// A non-zero login result is only logged; nothing is sent to Lua.
             	ImThirdLoginResp respObj = (ImThirdLoginResp) resp.getResultBody();
             	int result = respObj.getResult();
                if (result != 0) {
                	Log.d(TAG, "yunva login fail:" + respObj.getDescribe());
                }
            	break;
            case 69653:
            	ThirdBindInfoResp bindInfoResp = (ThirdBindInfoResp) resp.getResultBody();
            	break;
            case 102409:
                ImAudioRecognizeResp rResp = (ImAudioRecognizeResp) resp.getResultBody();
                // An error id of 0 means success. The message carries the URL, the ext value and
                // either the recognised text or the error text.
                if (rResp.getErrId() == 0) {
                	msg = "voiceRecognizeSucc;" + rResp.getUrl() + ";" + rResp.getExt() + ";" + rResp.getResultInfo();
                } else {
                	msg = "voiceRecognizeFail;" + rResp.getUrl() + ";" + rResp.getExt() + ";" + rResp.getErrMsg();
                }
                pushPlatformFunc(msg);
                break;
            case 102402: {
                ImAudioRecordResp arResp = (ImAudioRecordResp) resp.getResultBody();
                // Recordings with a time below 1000 produce a "too short" toast instead of a
                // message, so Lua never gets their file path.
                if (arResp.getTime() >= 1000) {
                	msg = "voiceRecordStop;" + arResp.getTime() + ";" + arResp.getStrfilepath() + ";" + arResp.getExt();
                	pushPlatformFunc(msg);
                } else {
                	Toast.makeText(mContext, "你说话的时间太短了，请重新输入语音！", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 102417: {
           	    ImUploadFileResp impResp = (ImUploadFileResp) resp.getResultBody();
                if (impResp.getResult() == 0) {
                	msg = "voiceUploadSucc;" + impResp.getFileUrl() + ";" + impResp.getFileId() + ";" + impResp.getMsg();
                } else {
                	msg = "voiceUploadFail;" + impResp.getFileUrl() + ";" + impResp.getFileId() + ";" + impResp.getMsg();
                }
                pushPlatformFunc(msg);
                break;
            }
            case 102419: {
                DownloadFileResp dfResp = (DownloadFileResp) resp.getResultBody();
                if (dfResp.getResult() == 0) {
                	// After a successful download the file is played at once, which completes the
                	// download branch of playRecord, and Lua is then notified.
                	YunvaImSdk.getInstance().playAudio("", dfResp.getFilename(), dfResp.getFileid());
                	msg = "voiceDownloadSucc;" + dfResp.getFilename() + ";" + dfResp.getFileid() + ";" + dfResp.getMsg();
                } else {
                	msg = "voiceDownloadFail;" + dfResp.getFilename() + ";" + dfResp.getFileid() + ";" + dfResp.getMsg();
                }
                pushPlatformFunc(msg);
                break;
            }
            case 102404: {
                ImAudioPlayResp adResp = (ImAudioPlayResp) resp.getResultBody();
                if (adResp.getResult() == 0) {
                	msg = "voicePlaySucc;" + adResp.getExt() + ";" + adResp.getDescribe();
                } else {
                	msg = "voicePlayFail;" + adResp.getExt() + ";" + adResp.getDescribe();
                }
                pushPlatformFunc(msg);
                break;
            }
            default:
                break;
            }
        }
    };
}
