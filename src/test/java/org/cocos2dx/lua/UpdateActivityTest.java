/*
 * Launches UpdateActivity against a game server serving a temporary folder and checks how each
 * update check ends. The cases are no network, a server error, a failed request, a newer required
 * client, and an asset update that fetches only changed files and unpacks a zip before entering
 * AppActivity. The server.json written per test chooses the case. Local state sits in the app's
 * preferences and in the upd folder under its files directory.
 */
package org.cocos2dx.lua;

import static org.cocos2dx.lua.Support.click;
import static org.cocos2dx.lua.Support.dialogText;
import static org.cocos2dx.lua.Support.idleUntil;
import static org.cocos2dx.lua.Support.nextActivity;
import static org.cocos2dx.lua.Support.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sysavel.apk.guopan.R;

import gameserver.GameServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private GameServer server;
	private Application app;

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = Support.server(folder.getRoot());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private UpdateActivity launch() {
		return Robolectric.buildActivity(UpdateActivity.class).setup().get();
	}

	private static String text(UpdateActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheVersionsOnTheUpdateScreen() {
		UpdateActivity activity = launch();
		assertEquals("游戏:1.0.0", text(activity, R.id.game_version));
		assertEquals("资源:1.0.0", text(activity, R.id.resource_version));
	}

	@Test
	public void withoutNetworkOnlyOffersToQuit() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		launch();
		assertEquals("[提示][网络连接错误,请检查后重新打开游戏][退出]", dialogText());
		// The check stops before any request, so the server never recorded app info.
		assertNull(server.lastAppinfo);
	}

	@Test
	public void nothingToUpdateEntersTheGameAndInitialisesTheChannel() throws Exception {
		AppActivity game = Support.enterGame();
		assertTrue(Support.logs("jzbrm").contains("init success"));
		PlatformSDK.loginSDK(game);
		idleUntil(() -> Support.lua().toString().contains("onLogin|"));
	}

	@Test
	public void serverErrorCodeIsToastedAndTheGameEntered() throws Exception {
		// An sku other than the app's makes the server answer with an error text, which the app
		// toasts before entering the game anyway.
		write(new File(folder.getRoot(), "server.json"), "{\"sku\":\"other\"}");
		launch();
		assertEquals(AppActivity.class.getName(), nextActivity().getComponent().getClassName());
		assertEquals("未知的游戏: guopan", ShadowToast.getTextOfLatestToast());
		// lastAppinfo keeps the latest request's parameters, so they can be read after the
		// activity has moved on; deviceId and idfa both carry the install's UUID.
		Map<String, String> params = server.lastAppinfo;
		assertEquals("1.0.0", params.get("versionName"));
		assertEquals("1", params.get("versionCode"));
		assertEquals("0", params.get("assetVersion"));
		assertEquals(YileUtil.getUUID(app), params.get("deviceId"));
		assertEquals(params.get("deviceId"), params.get("idfa"));
		assertEquals(Build.VERSION.RELEASE, params.get("deviceOs"));
		assertEquals("1", params.get("pid"));
		assertEquals("guopan", params.get("ptag"));
	}

	@Test
	public void failedRequestIsToastedAndTheGameEntered() throws Exception {
		// Without server.json the request fails and the generic failure text is toasted instead.
		new File(folder.getRoot(), "server.json").delete();
		launch();
		assertEquals(AppActivity.class.getName(), nextActivity().getComponent().getClassName());
		assertEquals("未能获取更新信息", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newClientAlertOpensItsDownload() throws Exception {
		// minVersionCode 2 is above the app's version code 1, so a new client is required; its
		// update button opens clientUrl in an ACTION_VIEW intent.
		Support.writeConf(folder.getRoot(), "0", 2);
		launch();
		idleUntil(() -> dialogText().contains("检查到游戏更新"));
		assertTrue(dialogText().contains("[退出]"));
		click("更新");
		Intent view = nextActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1:18765/client.apk", view.getDataString());
	}

	@Test
	public void offWifiAssetUpdateAsksThenDownloadsOnlyChangedFilesAndUnpacks() throws Exception {
		File root = folder.getRoot();
		Support.writeConf(root, "2", 1);
		// a.txt matches the local copy and b.txt differs, so only b.txt and the zip need fetching.
		write(new File(root, "a.txt"), "same");
		write(new File(root, "res/b.txt"), "new b");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(root, "libcocos2dlua.zip")));
		zip.putNextEntry(new ZipEntry("src/"));
		zip.putNextEntry(new ZipEntry("src/main.lua"));
		zip.write("print(2)".getBytes());
		zip.close();
		File upd = new File(app.getFilesDir(), "upd");
		YileUtil.setStringForKey(app, "android-version-name", "1.0.0");
		write(new File(upd, "a.txt"), "same");
		// A fixed modification time on a.txt lets the later check show it was not written again.
		new File(upd, "a.txt").setLastModified(1000000);
		write(new File(upd, "res/b.txt"), "old b");

		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		// Off Wi-Fi the app asks first, naming the target version and the download size in KB.
		UpdateActivity activity = launch();
		idleUntil(() -> dialogText().contains("是否立即下载"));
		assertTrue(dialogText(), dialogText().matches(".*\\[更新至2版本\\]\\[是否立即下载[0-9.]+KB更新？\\].*"));
		ProgressBar progress = activity.findViewById(R.id.update_progress);
		click("更新");

		// After the update the game is entered, with b.txt replaced and src/main.lua unpacked from
		// the zip into upd.
		assertEquals(AppActivity.class.getName(), nextActivity().getComponent().getClassName());
		assertEquals(1000000, new File(upd, "a.txt").lastModified());
		assertEquals("new b", new String(Files.readAllBytes(new File(upd, "res/b.txt").toPath())));
		assertEquals("print(2)", new String(Files.readAllBytes(new File(upd, "src/main.lua").toPath())));
		assertEquals(100, progress.getProgress());
		// The new assets version is stored, so a later launch shows it as the resource version.
		assertEquals("2", YileUtil.getStringForKey(app, "android-assets-version", ""));
		assertEquals("资源:2", text(launch(), R.id.resource_version));
	}

	@Test
	public void fileThatCannotBeSavedOrFetchedEntersTheGameWithoutTheNewVersion() throws Exception {
		File root = folder.getRoot();
		Support.writeConf(root, "2", 1);
		write(new File(root, "res/b.txt"), "new b");
		YileUtil.setStringForKey(app, "android-version-name", "1.0.0");
		File inTheWay = new File(app.getFilesDir(), "upd/res/b.txt/x");
		write(inTheWay, "a folder where b.txt goes");
		launch();
		assertEquals(AppActivity.class.getName(), nextActivity().getComponent().getClassName());
		// A save failure toasts the same text as a failed request, and the game is still entered.
		assertEquals("未能获取更新信息", ShadowToast.getTextOfLatestToast());

		inTheWay.getParentFile().renameTo(new File(root, "aside"));
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		launch();
		idleUntil(() -> dialogText().contains("是否立即下载"));
		// Deleting b.txt on the server after the prompt makes its fetch fail once the update is
		// accepted.
		new File(root, "res/b.txt").delete();
		// Reset so the toast checked below can only come from this second launch.
		ShadowToast.reset();
		click("更新");
		assertEquals(AppActivity.class.getName(), nextActivity().getComponent().getClassName());
		assertEquals("未能获取更新信息", ShadowToast.getTextOfLatestToast());
		// After the failed update no new assets version was stored.
		assertEquals("0", YileUtil.getStringForKey(app, "android-assets-version", "0"));
	}

	@Test
	public void backKeyAsksBeforeQuitting() throws Exception {
		UpdateActivity activity = launch();
		// Back does not leave at once but shows a prompt, and 继续 closes it again.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK)));
		assertEquals("[提示][资源尚未加载完毕,是否退出？][继续][退出]", dialogText());
		click("继续");
	}
}
