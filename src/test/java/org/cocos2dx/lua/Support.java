/*
 * Steps shared by the Robolectric tests. The server.json written into a folder decides what the
 * game server answers. idleUntil is the one way to wait, pumping the main looper between short
 * sleeps. dialogText and click find the latest dialog's texts and buttons by walking its views,
 * while lua and logs read back what the app logged.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysavel.apk.guopan.R;

import gameserver.GameServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Shared steps of the tests: the game server's folder, the main looper, dialogs and Lua. */
class Support {

	/** A game-server stand-in on userlogin_url, serving the folder: nothing to update there yet. */
	static GameServer server(File folder) throws Exception {
		// Assets version 0 and minimum version code 1 equal the app's own values.
		writeConf(folder, "0", 1);
		return new GameServer(RuntimeEnvironment.getApplication().getString(R.string.userlogin_url),
				folder).start();
	}

	static void writeConf(File folder, String assetsVersion, int minVersionCode) throws Exception {
		JSONObject conf = new JSONObject().put("sku", "guopan").put("minVersionCode", minVersionCode)
				.put("clientUrl", "http://127.0.0.1:18765/client.apk")
				.put("assetsVersion", assetsVersion).put("anncVersion", "3").put("serverVersion", "5")
				.put("servers", new JSONArray("[{\"id\":1,\"name\":\"s1\"}]"));
		write(new File(folder, "server.json"), conf.toString());
	}

	static void write(File file, String text) throws Exception {
		// Missing folders are made first, so nested paths such as res/b.txt can be written.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	/** Runs the main looper, in bounded steps, until the condition holds. */
	static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// 400 rounds with 25 ms sleeps cap the wait near ten seconds; the sleep gives other
		// threads time to post their results.
		for (int i = 0; i < 400; i++) {
			if (condition.getAsBoolean()) {
				return;
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		fail("timed out");
	}

	/** Waits for the activity that the app starts next. */
	static Intent nextActivity() throws InterruptedException {
		final Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the array keeps it; a lambda
		// cannot assign a local variable.
		idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity()) != null);
		return next[0];
	}

	/**
	 * Launches the app from UpdateActivity into AppActivity, as a fresh process does: Lua's
	 * bridge then holds this AppActivity.
	 */
	static AppActivity enterGame() throws Exception {
		// These login flags are static, so without this reset one test's login would carry into
		// the next.
		PlatformSDK.mLogined = false;
		PlatformSDK.mLogining = false;
		Robolectric.buildActivity(UpdateActivity.class).setup();
		Intent next = nextActivity();
		assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
		AppActivity game = Robolectric.buildActivity(AppActivity.class, next).setup().get();
		// mContext is a private static field, so reflection with a null receiver sets it.
		Field context = LuaJavaBridge.class.getDeclaredField("mContext");
		context.setAccessible(true);
		context.set(null, game);
		return game;
	}

	/** The strings that the Lua function received. */
	static List<String> lua() {
		List<String> pushed = new ArrayList<String>();
		for (String message : logs(Cocos2dxLuaJavaBridge.TAG)) {
			// Each line is the listener number, a colon and the pushed string, so 7:hello;world
			// gives hello;world.
			pushed.add(message.substring(message.indexOf(':') + 1));
		}
		return pushed;
	}

	static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	/** The texts of the latest dialog, the system's alert or the layout mydialog. */
	static String dialogText() {
		StringBuilder text = new StringBuilder();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// No dialog, or one already closed, reads as empty, so callers can wait for text to
		// appear.
		if (dialog == null || !dialog.isShowing()) {
			return "";
		}
		for (TextView view : views(dialog.getWindow().getDecorView())) {
			// Hidden and empty views are skipped, so a GONE second button or an empty title leaves
			// no brackets.
			if (view.getVisibility() == View.VISIBLE && view.getText().length() > 0) {
				text.append('[').append(view.getText()).append(']');
			}
		}
		return text.toString();
	}

	static void click(String label) throws InterruptedException {
		Dialog dialog = ShadowDialog.getLatestDialog();
		for (TextView view : views(dialog.getWindow().getDecorView())) {
			if (view.isClickable() && label.contentEquals(view.getText())) {
				view.performClick();
				// Waiting for the dialog to close means the click's handlers have run before the
				// test goes on.
				idleUntil(() -> !dialog.isShowing());
				return;
			}
		}
		throw new AssertionError("no button " + label + " in " + dialogText());
	}

	private static List<TextView> views(View view) {
		List<TextView> found = new ArrayList<TextView>();
		// A TextView is not searched further, and Buttons are TextViews, so they are found as
		// leaves.
		if (view instanceof TextView) {
			found.add((TextView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(views(((ViewGroup) view).getChildAt(i)));
			}
		}
		return found;
	}
}
