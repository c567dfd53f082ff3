/*
 * Calls the static methods that Lua uses on LuaJavaBridge and checks what Robolectric records for
 * each: config strings, toasts, started intents, network state, the spinner, the custom dialog and
 * pushes to Lua. Pushes are read back from log lines under Cocos2dxLuaJavaBridge.TAG.
 */
package org.cocos2dx.lua;

import static org.cocos2dx.lua.Support.click;
import static org.cocos2dx.lua.Support.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.widget.TextView;
import android.widget.Toast;

import com.sysavel.apk.guopan.R;

import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LuaJavaBridgeTest extends InGame {
	@Test
	public void configStringsAnswerEveryKnownName() {
		String uuid = LuaJavaBridge.getConfigString("system_code");
		assertTrue(uuid, uuid.matches("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}"));
		// The same UUID comes back on a second call, since the first one was stored.
		assertEquals(uuid, LuaJavaBridge.getConfigString("system_code"));
		assertTrue(LuaJavaBridge.getConfigString("system_name").startsWith("Android "));
		// An unrecognised name answers the empty string, as the last pair shows.
		String[][] expected = { { "platform_name", "guopan" }, { "platform_tag", "guopan" },
				{ "platform_id", "1" }, { "app_sku", "guopan" },
				{ "update_url", game.getString(R.string.userlogin_url) },
				{ "version_name", "1.0.0" }, { "version_code", "1" }, { "assets_code", "0" },
				{ "unknown", "" } };
		for (String[] pair : expected) {
			assertEquals(pair[0], pair[1], LuaJavaBridge.getConfigString(pair[0]));
		}
		// Two positive integers joined by a bar, such as 480|800.
		assertTrue(LuaJavaBridge.getConfigString("device_size").matches("[1-9][0-9]*\\|[1-9][0-9]*"));
	}

	@Test
	public void toastIsShortBelowThreeAndLongFromThree() {
		// Duration 2 gives LENGTH_SHORT and 3 gives LENGTH_LONG, so the switch lies between them.
		LuaJavaBridge.showToast("short", 2);
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
		LuaJavaBridge.showToast("long", 3);
		assertEquals("long", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void openUrlViewsIt() {
		LuaJavaBridge.openURL("http://example.invalid/news");
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://example.invalid/news", intent.getDataString());
	}

	@Test
	public void netStateIsNoneConnectedOrWifi() {
		// The default emulated network answers 2; with Wi-Fi off a connection remains and answers
		// 1; with no active network it answers 0.
		assertEquals(2, LuaJavaBridge.getNetState());
		((WifiManager) game.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		assertEquals(1, LuaJavaBridge.getNetState());
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		assertEquals(0, LuaJavaBridge.getNetState());
	}

	@Test
	public void activityIndicatorShowsThenHides() {
		LuaJavaBridge.showActivityIndicator("title", "message");
		Dialog indicator = ShadowDialog.getLatestDialog();
		assertTrue(indicator.isShowing());
		LuaJavaBridge.hideActivityIndicator();
		// The same dialog object must be dismissed, not merely a newer one shown.
		assertFalse(indicator.isShowing());
	}

	@Test
	public void customDialogIsBuiltFromMydialog() throws Exception {
		// setCustomDialog is process-wide, so the exit dialog after it comes from mydialog, found
		// here by its mydialog_message id.
		LuaJavaBridge.setCustomDialog();
		LuaJavaBridge.callPlatformFunc("{\"func\":\"showExit\"}");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("是否退出游戏？", ((TextView) dialog.findViewById(R.id.mydialog_message))
				.getText().toString());
		assertEquals("[提示][是否退出游戏？][退出][再玩会]", dialogText());
		// The button labelled 再玩会 closes the dialog and leaves the game running.
		click("再玩会");
		assertFalse(game.isFinishing());
	}

	@Test
	public void pushReachesTheListenerLuaSet() {
		// The listener number set by Lua prefixes each push with a colon; the semicolon inside the
		// payload passes through as it is.
		LuaJavaBridge.setPlatfromListener(7);
		LuaJavaBridge.pushPlatformFunc("hello;world");
		assertEquals(Arrays.asList("7:hello;world"), Support.logs(Cocos2dxLuaJavaBridge.TAG));
	}
}
