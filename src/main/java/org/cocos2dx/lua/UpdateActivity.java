/*
 * Runs when the app starts, before the game screen. It asks a server for app info and then does
 * one of three things: it offers a full client download, it downloads changed asset files into the
 * files/upd folder, or it goes straight on to AppActivity. Control runs from onCreate to
 * startGameUpdate, then either to startDownNewClient, or through checkAssetsUpdate,
 * startDownNewAssets (chained once per file) and checkUnZipPackage, and ends in enterToGame. The
 * steps share state through static fields: the pending download map, the byte counters used for
 * progress, the archives waiting to be unpacked and the target asset version. That version is
 * saved through YileUtil only once every file is in place.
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
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateActivity extends Activity {
	private static final String TAG = "jzbrm";
	/**
	 * Static handle to the running instance, set in onCreate and used as the context by HTTP and
	 * thread callbacks; finishInstance nulls it so a second call does nothing.
	 */
	private static Activity sActivity = null;
	/**
	 * Pending downloads, keyed by full URL (assetUrl plus file name) with the server's size string
	 * as the value; each entry is removed once its file is saved, so the map also serves as the
	 * work queue.
	 */
	private static Map<String, String> updateList = new HashMap<String, String>();
	private static String updateUrl = "";
	private static String assetUrl = "";
	/**
	 * Sum of the server-stated sizes of all queued files; progress is measured against this.
	 */
	private static int fileSize = 0;
	/**
	 * Server-stated bytes of the files already saved, so progress never counts a finished file
	 * twice.
	 */
	private static int currentSize = 0;
	private static String targetAssets = "";
	public static int versionCode = 0;
	public static String versionName = "";
	/**
	 * "0" means no downloaded asset set is in use; updateVersionText then shows the app version
	 * name in its place.
	 */
	public static String assetsCode = "0";
	/**
	 * Saved archive paths that still have to be unpacked, handled one at a time from index 0.
	 */
	private static List<String> unzipList = new ArrayList<String>();

	private AsyncHttpClient asyncClient = null;
	private TextView textGameVersion = null;
	private TextView textResVersion = null;
	private TextView textUpdateTip = null;
	private ProgressBar progressUpdate = null;
	private ImageView loginbg = null;
	private boolean updateAlert = false;

	/**
	 * Decides which files to fetch. Entries that match the bundled assets/update.json by both md5
	 * and file name are dropped from the server md5list. Every other entry is queued if no local
	 * file under upd matches it, or if its md5 differs. Example: the server lists a.png with md5 X
	 * and size 2048; if update.json also lists a.png with X it is skipped, but if only upd/a.png
	 * with md5 Y exists it is queued and fileSize grows by 2048.
	 */
	private void checkAssetsUpdate(JSONObject resource) {

		try {
			String path = this.getFilesDir().getAbsolutePath() + "/upd";
			File dir = new File(path);
			String verName = YileUtil.getStringForKey(this,
					"android-version-name", "");
			// A changed app version name means the downloaded files came from an older build, so
			// upd is emptied and the asset version is reset to "0", forcing a full comparison.
			if (!versionName.equals(verName)) {
				if (!dir.exists())
					dir.mkdirs();
				else {
					deleteFile(dir);
					dir.mkdirs();
				}
				YileUtil.setStringForKey(this, "android-assets-version", "0");
				assetsCode = "0";
			}

			// Saved after the comparison so that the next start compares against the current
			// build.
			YileUtil.setStringForKey(this, "android-version-name", versionName);
			// getString throws JSONException when the key is missing; the outer catch then just
			// enters the game.
			targetAssets = resource.getString("assets_version");
			if (targetAssets == null)
				targetAssets = assetsCode;
			if (!targetAssets.equals(assetsCode)) {
				// The snapshot is taken before any download: keys are absolute paths under upd and
				// values are md5 strings; it is null only when upd is not a directory.
				Map<String, String> mapMD5 = UpdateActivity.getDirMD5(dir, true);
				JSONArray newMD5List = resource.getJSONArray("md5list");
				try {
					InputStream is = getAssets().open("update.json");
					if (is.available() > 0) {
						byte[] buffer = new byte[is.available()];
						is.read(buffer);
						is.close();
						JSONObject jsonObject = new JSONObject(new String(
								buffer));
						JSONArray assetsMD5List = jsonObject
								.optJSONArray("md5list");
						// On a match, index j is removed from the reassigned array and the inner
						// loop breaks, so each bundled entry removes at most one server entry.
						for (int i = 0; i < assetsMD5List.length(); i++) {
							for (int j = 0; j < newMD5List.length(); j++) {
								if (assetsMD5List.getJSONObject(i).getString(
										"md5").equals(
										newMD5List.getJSONObject(j).getString(
												"md5"))
										&& assetsMD5List.getJSONObject(i)
												.getString("filename")
												.equals(newMD5List
														.getJSONObject(j)
														.getString("filename"))) {
									newMD5List = YileUtil.jsonArrayRemove(
											newMD5List, j);
									break;
								}
							}
						}
						Log.d(TAG, newMD5List.toString());
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				for (int i = 0; i < newMD5List.length(); i++) {
					JSONObject md5item = newMD5List.getJSONObject(i);
					String resfileName = md5item.getString("filename");
					String resfileMD5 = md5item.getString("md5");
					boolean hasLocalFile = false;

					if (mapMD5 != null) {
						Iterator<Map.Entry<String, String>> iterator = mapMD5.entrySet().iterator();
						while (iterator.hasNext()) {
							Map.Entry<String, String> entry = iterator.next();
							// A local file counts when its absolute path contains the server file
							// name; the md5 test is likewise a substring check of the server md5
							// against the local one.
							if (entry.getKey()
									.contains(resfileName)) {
								hasLocalFile = true;
								if (!resfileMD5.contains(entry.getValue())) {
									updateList.put(
											assetUrl
													+ resfileName,
											md5item
													.getString("size"));
									fileSize += Integer.parseInt(md5item
											.getString("size"));
								}
							}
						}
					}
					if (!hasLocalFile) {
						updateList.put(assetUrl + resfileName, md5item
								.getString("size"));
						fileSize += Integer.parseInt(md5item
								.getString("size"));
					}

				}

			} else {
				Log.d(TAG, "当前已是最新资源");
				enterToGame();
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			enterToGame();
			return;
		}

		// An empty queue means every file already matches, so the target version is saved and the
		// game starts without downloading.
		if (updateList.size() > 0) {
			// The size prompt appears only before the player has accepted once and when Wi-Fi is
			// not enabled. Example: fileSize 1536000 is at least 1048576, so 1536000/1048576 =
			// 1.4648, times 100 rounds to 146, and the prompt shows 1.46MB.
			if (updateAlert == false && isWifiOpen() == false) {
				String msg = "";
				if (fileSize < (1024 * 1024)) {
					float val = (float) Math
							.round(((float) fileSize / 1024) * 100) / 100;
					msg = "是否立即下载" + val + "KB更新？";
				} else {
					float val = (float) Math
							.round(((float) fileSize / 1024 / 1024)
									* 100) / 100;
					msg = "是否立即下载" + val + "MB更新？";
				}
				YileUtil.showMyAlert(this, "更新至" + targetAssets + "版本", msg,
						"更新", new View.OnClickListener() {
							// 点击事件
							@Override
							public void onClick(View v) {
								updateAlert = true;
								sActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										startDownNewAssets(resource);
									}
								});
							}
						}, "退出", new View.OnClickListener() {
							// 点击事件
							@Override
							public void onClick(View v) {
								finishInstance();
								System.exit(0);
							}
						});
			} else {
				this.startDownNewAssets(resource);
			}
		} else {
			Log.d(TAG, "已更新到最新资源");
			YileUtil.setStringForKey(this, "android-assets-version",
					targetAssets);
			assetsCode = targetAssets;
			enterToGame();
		}
	}

	/**
	 * Unpacks the first queued archive on a new thread and then calls itself, so archives are
	 * handled one by one. When the list is empty, it saves the target version and enters the game.
	 * Each archive is unpacked into its own folder. On any failure the archive is deleted and the
	 * version is not saved, so the next start finds that file missing and queues it again.
	 */
	private void checkUnZipPackage() {
		if (unzipList.isEmpty()) {
			Log.d(TAG, "已更新到最新资源");
			YileUtil.setStringForKey(this, "android-assets-version",
					targetAssets);
			assetsCode = targetAssets;
			enterToGame();
		} else {
			new Thread() {
				@Override
				public void run() {
					String path = unzipList.get(0);
					String filePath = path.substring(0,
							path.lastIndexOf("/"));

					try {

						FileInputStream fis = new FileInputStream(
								new File(path));
						ZipInputStream zis = new ZipInputStream(fis);
						ZipEntry zipEntry = zis.getNextEntry();
						// One 1 MiB buffer is reused for every entry of the archive.
						byte[] buffer = new byte[1024 * 1024];
						while (zipEntry != null) {
							if (!zipEntry.isDirectory()) {
								String fileName = zipEntry.getName();
								// Entry names that resolve outside the archive's folder throw an
								// IOException here, which ends in the catch below.
								File file = resolveInside(filePath, fileName);

								file.createNewFile();

								FileOutputStream fos = new FileOutputStream(
										file);
								int count;
								// ZipInputStream.read returns data only up to the end of the
								// current entry, so each file gets exactly its own bytes.
								while ((count = zis.read(buffer)) > 0) {
									fos.write(buffer, 0, count);
								}
								fos.close();
							} else {
								File file = resolveInside(filePath,
										zipEntry.getName());
								file.mkdir();
							}
							zipEntry = zis.getNextEntry();
						}
						zis.close();
						// Removed only after full extraction; the recursive call starts a fresh
						// thread for the next archive.
						unzipList.remove(0);
						checkUnZipPackage();
					} catch (Exception e) {
						new File(path).delete();
						enterToGame();
					}
				}
			}.start();
		}
	}

	/**
	 * Resolves a name against a base directory and accepts the result only if it is the base
	 * itself or lies beneath it. Both paths are canonicalised, so a name such as "../x" becomes
	 * the sibling path and is rejected. The separator is appended to the prefix so that a folder
	 * "upd2" is not taken as being inside "upd".
	 */
	private static File resolveInside(String baseDir, String name)
			throws IOException {
		File base = new File(baseDir).getCanonicalFile();
		File target = new File(base, name).getCanonicalFile();
		if (!target.equals(base)
				&& !target.getPath().startsWith(
						base.getPath() + File.separator)) {
			throw new IOException("Entry outside of target folder: " + name);
		}
		return target;
	}

	/**
	 * Deletes depth-first because a directory can only be removed once it is empty; a null
	 * listFiles result is treated as an empty directory.
	 */
	private void deleteFile(File file) {
		if (file.isFile()) {
			file.delete();
			return;
		}

		if (file.isDirectory()) {
			File[] childFiles = file.listFiles();
			if (childFiles == null || childFiles.length == 0) {
				file.delete();
				return;
			}

			for (int i = 0; i < childFiles.length; i++) {
				deleteFile(childFiles[i]);
			}
			file.delete();
		}
	}

	/**
	 * May be reached from HTTP callbacks or the unzip thread, so all view and activity work is
	 * posted to the UI thread. It fills the bar, opens AppActivity with a fade, drops the
	 * background bitmap and closes this screen.
	 */
	private void enterToGame() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setProgressValue(100);
				Intent intent = new Intent(sActivity, AppActivity.class);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
				loginbg.setImageBitmap(null);
				finishInstance();
			}
		});
	}

	/**
	 * Public and static so other code can close this screen; nulling the field makes repeated
	 * calls no-ops.
	 */
	public static void finishInstance() {
		if (sActivity != null) {
			sActivity.finish();
			sActivity = null;
		}
	}

	/**
	 * With listChild true it recurses into subdirectories and flattens everything into one map
	 * from path to md5, skipping files whose md5 comes back null. It returns null for a
	 * non-directory.
	 */
	private static Map<String, String> getDirMD5(File file, boolean listChild) {
		if (!file.isDirectory()) {
			return null;
		}
		Map<String, String> map = new HashMap<String, String>();
		String md5;
		File files[] = file.listFiles();
		for (int i = 0; i < files.length; i++) {
			File f = files[i];
			if (f.isDirectory() && listChild) {
				map.putAll(getDirMD5(f, listChild));
			} else {
				md5 = YileUtil.getFileMD5(f);
				if (md5 != null) {
					map.put(f.getPath(), md5);
				}
			}
		}
		return map;
	}

	/**
	 * The layout and view ids are looked up by name at runtime, so resources named update,
	 * update_progress, update_tip, game_version, resource_version and loginbg must exist in the
	 * package.
	 */
	private void initViewContent() {
		YileUtil.hideSystemUi(this);
		setContentView(getResources().getIdentifier("update", "layout",
				getPackageName()));
		progressUpdate = (ProgressBar) findViewById(getResources()
				.getIdentifier("update_progress", "id", getPackageName()));
		textUpdateTip = (TextView) findViewById(getResources().getIdentifier(
				"update_tip", "id", getPackageName()));
		textGameVersion = (TextView) findViewById(getResources().getIdentifier(
				"game_version", "id", getPackageName()));
		textResVersion = (TextView) findViewById(getResources().getIdentifier(
				"resource_version", "id", getPackageName()));
		loginbg = (ImageView) findViewById(getResources().getIdentifier(
				"loginbg", "id", getPackageName()));
		updateVersionText();
	}

	/**
	 * Reports whether the Wi-Fi radio is enabled, not whether it is connected; the
	 * ConnectivityManager is only checked for null.
	 */
	private boolean isWifiOpen() {
		ConnectivityManager connManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager != null) {
			WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
			if (wifiManager != null) {
				return (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED);
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Called from network callbacks and the unzip thread, so the bar update is always posted to
	 * the UI thread.
	 */
	private void setProgressValue(final int value) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressUpdate.setProgress(value);
			}
		});
	}

	/**
	 * Downloads one file per call, the first entry given by the map's iterator; on success it
	 * removes that entry and calls itself again, so downloads run one after another. The caller
	 * must make sure updateList is not empty, or next() throws.
	 */
	private void startDownNewAssets(final JSONObject resource) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Iterator<Map.Entry<String, String>> iterator = updateList.entrySet().iterator();
				Map.Entry<String, String> entry = iterator.next();
				final String downurl = entry.getKey();
				DecimalFormat df = new DecimalFormat("##0.0");
				// Size in MB for the log only; for example, "2097152" becomes 2.0.
				float fSize = Float.parseFloat(entry.getValue())
						/ 1024 / 1024;
				String sResSize= df.format(fSize);
				Log.d(TAG,
						"正在下载"
								+ downurl.substring(downurl.lastIndexOf("/") + 1)
								+ "...文件大小为" + sResSize +"MB...");
				String[] contentTypes = { "image/png", ".*" };
				asyncClient.get(downurl, new BinaryHttpResponseHandler(
						contentTypes) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] binaryData) {
						FileOutputStream fos = null;
						BufferedOutputStream bos = null;
						boolean saved = false;
						try {
							String path = sActivity.getFilesDir()
									.getAbsolutePath()
									+ "/upd/"
									+ downurl.split(assetUrl)[1];
							Log.d(TAG, "path = " + path);
							// Called only for its check: a path that escapes upd throws, and the
							// catch leaves saved false so the update stops.
							resolveInside(sActivity.getFilesDir()
									.getAbsolutePath() + "/upd",
									downurl.split(assetUrl)[1]);
							File localfile = new File(path);
							// An old copy is deleted so that the file is rewritten from scratch;
							// otherwise any missing parent folders are created first.
							if (localfile.exists()) {
								localfile.delete();
							} else {
								File parentFile = new File(path.substring(0,
										path.lastIndexOf("/")));
								if (!parentFile.exists()) {
									parentFile.mkdirs();
								}
							}
							localfile.createNewFile();
							fos = new FileOutputStream(localfile);
							bos = new BufferedOutputStream(fos);
							bos.write(binaryData);
							bos.flush();
							// Adds the server-stated size rather than the received length, keeping
							// the counter on the same scale as fileSize.
							currentSize += Integer
									.parseInt(entry.getValue());
							updateList.remove(downurl);
							// Only files whose path contains libcocos2dlua.zip are queued for
							// extraction.
							if (path.indexOf("libcocos2dlua.zip") >= 0) {
								unzipList.add(path);
							}
							saved = true;

						} catch (Exception e) {
							e.printStackTrace();

						} finally {
							try {
								if (bos != null) {
									bos.flush();
									bos.close();
								}
								if (fos != null) {
									fos.flush();
									fos.close();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
							// The next step is chosen only after the streams are closed: a failure
							// stops the update, remaining entries continue the chain, and
							// otherwise unpacking begins.
							if (!saved) {
								stopUpdate();
							} else if (updateList.size() > 0) {
								startDownNewAssets(resource);
							} else {
								checkUnZipPackage();
							}
						}
					}

					// 下载失败
					@Override
					public void onFailure(int statusCode,
							Header[] headers,
							byte[] binaryData,
							Throwable error) {

						Log.d(TAG,
								"文件" + downurl.substring(downurl.lastIndexOf("/") + 1) + "下载失败");
						stopUpdate();
						return;
					}

					// 进度条事件
					@Override
					public void onProgress(long bytesWritten,
							long totalSize)
					{
						// Maps overall progress into 7..93, leaving the ends for start and
						// enterToGame. Example: fileSize 1000000, currentSize 400000 and
						// bytesWritten 100000 give 0.5, so the bar shows 7+43 = 50.
						float progress = (float) (currentSize + bytesWritten)
								/ (float) (fileSize);
						int realVal = 7 + (int) (progress * 86);
						setProgressValue(realVal);
					}
				});
			}
		});
	}

	/**
	 * Offers the full client package: accepting opens the URL through ACTION_VIEW while this
	 * screen stays open; exiting finishes it and ends the process.
	 */
	private void startDownNewClient(final String url) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				YileUtil.showMyAlert(sActivity, "检查到游戏更新",
						"是否立即下载更新包？", "更新", new View.OnClickListener() {
							// 点击事件
							@Override
							public void onClick(View v) {
								sActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Intent intent = new Intent(
												Intent.ACTION_VIEW,
												Uri.parse(url));
										startActivity(intent);
									}
								});
							}
						}, "退出", new View.OnClickListener() {
							// 点击事件
							@Override
							public void onClick(View v) {
								finishInstance();
								System.exit(0);
							}
						});
			}
		});

	}

	/**
	 * Sends a GET request to the userlogin_url string plus "/appinfo", with version and device
	 * parameters. On code 0, a non-empty updateUrl takes priority over the asset check. Every
	 * failure path shows a toast and enters the game, so update problems never block play.
	 */
	private void startGameUpdate() {
		try {
			final int skuID = sActivity.getResources().getIdentifier(
					"app_sku", "string", sActivity.getPackageName());
			int urlID = sActivity
					.getResources()
					.getIdentifier("userlogin_url", "string",
							sActivity.getPackageName());
			int platformID = sActivity.getResources().getIdentifier(
					"platform_id", "string", sActivity.getPackageName());
			int platformTag = sActivity.getResources().getIdentifier(
					"platform_tag", "string", sActivity.getPackageName());
			// getIdentifier returns 0 for a missing resource, and getString then throws; the outer
			// catch turns that into entering the game.
			String url = getString(urlID) + "/appinfo";
			RequestParams params = new RequestParams();
			params.put("sku", getString(skuID));
			params.put("versionName", versionName);
			params.put("versionCode", versionCode);
			params.put("assetVersion", assetsCode);
			params.put("deviceOs", Build.VERSION.RELEASE);
			params.put("deviceVender", Build.MANUFACTURER);
			// The same UUID is sent as both deviceId and idfa.
			params.put("deviceId", YileUtil.getUUID(this));
			params.put("idfa", YileUtil.getUUID(this));
			params.put("deviceType", Build.MODEL);
			params.put("pid", getString(platformID));
			params.put("ptag", getString(platformTag));
			Log.d(TAG, "startGameUpdate");
			asyncClient.get(url, params, new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					Toast.makeText(sActivity, "未能获取更新信息",
							Toast.LENGTH_LONG).show();
					enterToGame();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject res) {
					try {
						int result = res.getInt("code");
						if (result == 0) {
							JSONObject data = null;
							JSONObject resource = null;
							if (res.isNull("data") == false) {
								data = res.optJSONObject("data");
								updateUrl = data.optString("updateUrl");
								assetUrl = data.optString("assetUrl");
								resource = data.optJSONObject("resources");
							}
							// When data is null the static URLs keep their earlier values, which
							// are empty on a first start, so the game is entered.
							if (updateUrl.length() > 0) {
								startDownNewClient(updateUrl);
							} else if (assetUrl.length() > 0 && resource != null) {
								checkAssetsUpdate(resource);
							} else {

								enterToGame();
							}
						} else {
							String msg = res.getString("message");
							Toast.makeText(sActivity, msg, Toast.LENGTH_LONG)
									.show();
							enterToGame();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(sActivity, "未能获取更新信息",
								Toast.LENGTH_LONG).show();
						enterToGame();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(sActivity, "未能获取更新信息", Toast.LENGTH_LONG).show();
			enterToGame();
		}
	}

	/**
	 * Ends an update whose file could not be fetched or saved: the game starts on the assets it has
	 * and the next start checks again, so an archive not yet unpacked is dropped to be fetched again.
	 */
	private void stopUpdate() {
		// Clearing both static lists keeps stale entries out of a later run in the same process.
		for (String zip : unzipList) {
			new File(zip).delete();
		}
		unzipList.clear();
		updateList.clear();
		Toast.makeText(sActivity, "未能获取更新信息", Toast.LENGTH_LONG).show();
		enterToGame();
	}

	/**
	 * Reloads the saved asset version into assetsCode before startGameUpdate sends it as
	 * assetVersion.
	 */
	private void updateVersionText() {
		assetsCode = YileUtil.getStringForKey(this, "android-assets-version",
				assetsCode);
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				textGameVersion.setText("游戏:" + versionName);
				if ("0".equals(assetsCode)) {
					textResVersion.setText("资源:" + versionName);
				} else {
					textResVersion.setText("资源:" + assetsCode);
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, which initViewContent calls later
		// in this method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Set before any callback or helper uses sActivity as its context.
		sActivity = this;
		YileUtil.hideSystemUi(this);
		asyncClient = new AsyncHttpClient();
		asyncClient.addHeader("Content-Type", "application/json");
		asyncClient.setTimeout(5000);
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					this.getPackageName(), 0);
			// Read before initViewContent so the version labels show the real name.
			versionName = packInfo.versionName;
			versionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		this.initViewContent();

		// Without a network, only an exit dialog is shown and no request is made.
		if (!YileUtil.checkNetState(this)) {
			YileUtil.showMyAlert(this, "提示", "网络连接错误,请检查后重新打开游戏", "退出",
					new View.OnClickListener() {
						public void onClick(View v) {
							finishInstance();
							System.exit(0);
						}
					}, null, null);
		} else {
			startGameUpdate();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Back asks for confirmation; the continue listener is empty and exit ends the
			// process. Other keys return false untouched.
			YileUtil.showMyAlert(this, "提示", "资源尚未加载完毕,是否退出？", "继续",
					new View.OnClickListener() {
						public void onClick(View v) {
						}
					}, "退出", new View.OnClickListener() {
						public void onClick(View v) {
							finishInstance();
							System.exit(0);
						}
					});
		}
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The system bars are hidden again on every resume.
		YileUtil.hideSystemUi(this);
	}
}
