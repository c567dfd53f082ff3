/*
 * Static helpers for storage in one preferences file, device and network facts, file hashing and
 * dialogs. indicator holds the single spinner and is touched only inside runnables posted to the
 * UI thread. customDialog, once set, switches every later showMyAlert from the system AlertDialog
 * to the mydialog layout.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import org.json.JSONArray;

public class YileUtil {
	/** The preferences file that cocos2d-x's UserDefault reads, so Lua sees the same keys. */
	private static final String PREFS = "Cocos2dxPrefsFile";
	/**
	 * Only setCustomDialog writes it, and only to true, so the choice lasts for the rest of the
	 * process.
	 */
	private static boolean customDialog = false;
	/**
	 * The spinner now on screen, or null; read and written only on the UI thread.
	 */
	private static ProgressDialog indicator = null;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static String getStringForKey(Context context, String key, String defaultValue) {
		return prefs(context).getString(key, defaultValue);
	}

	public static void setStringForKey(Context context, String key, String value) {
		// apply writes to disk in the background but updates the in-memory values at once, so an
		// immediate getStringForKey already sees the new value.
		prefs(context).edit().putString(key, value).apply();
	}

	/** A UUID made on the first call of this install and kept. */
	public static String getUUID(Context context) {
		String uuid = getStringForKey(context, "android-uuid", "");
		// The lookup defaults to the empty string, so length 0 means no UUID was stored yet; only
		// then is one made and saved under android-uuid.
		if (uuid.length() == 0) {
			uuid = UUID.randomUUID().toString();
			setStringForKey(context, "android-uuid", uuid);
		}
		return uuid;
	}

	public static String getSystemName() {
		return "Android " + Build.VERSION.RELEASE;
	}

	/** Lower-case hex MD5 of the file's bytes, or null when it cannot be read. */
	public static String getFileMD5(File file) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					digest.update(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			// Signum 1 reads the 16 digest bytes as a non-negative number, and %032x pads with
			// zeros: a digest starting with byte 0x0A would otherwise print as 31 digits.
			return String.format("%032x", new BigInteger(1, digest.digest()));
		} catch (IOException e) {
			return null;
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}

	/** A copy of the array without the element at index. */
	public static JSONArray jsonArrayRemove(JSONArray array, int index) {
		// For [a,b,c] and index 1 the result is [a,c]; an index outside the array gives a full
		// copy, and the argument is left as it is.
		JSONArray copy = new JSONArray();
		for (int i = 0; i < array.length(); i++) {
			if (i != index) {
				copy.put(array.opt(i));
			}
		}
		return copy;
	}

	/** Whether there is an active, connected network. */
	public static boolean checkNetState(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No ConnectivityManager and no active network both leave info null, and both report
		// false.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void hideSystemUi(Activity activity) {
		// IMMERSIVE_STICKY lets bars swiped into view hide again by themselves; the LAYOUT flags
		// lay content out as if the bars were absent.
		activity.getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	/** Shows the one spinner dialog with the message; Lua may call this off the UI thread. */
	public static void showActivityIndicator(final Context context, final String message) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Dismissing the old spinner first keeps at most one; otherwise it would stay on
				// screen with no reference left to hide it.
				if (indicator != null) {
					indicator.dismiss();
				}
				// Indeterminate and not cancelable, so the user cannot close it; only
				// hideActivityIndicator or another show removes it.
				indicator = ProgressDialog.show(context, "", message, true, false);
			}
		});
	}

	public static void hideActivityIndicator(Context context) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (indicator != null) {
					indicator.dismiss();
					indicator = null;
				}
			}
		});
	}

	/** Later alerts are built from the layout mydialog instead of the system's alert dialog. */
	public static void setCustomDialog() {
		customDialog = true;
	}

	/**
	 * A modal dialog whose buttons run their listener (when not null) and close it; there is no
	 * second button when btn2 is null.
	 */
	public static void showMyAlert(Activity activity, String title, String message,
			String btn1, View.OnClickListener l1, String btn2, View.OnClickListener l2) {
		// This path needs a layout named mydialog with views mydialog_title, mydialog_message,
		// mydialog_btn1 and mydialog_btn2, all looked up by name at run time.
		if (customDialog) {
			Dialog dialog = new Dialog(activity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(false);
			dialog.setContentView(resId(activity, "mydialog", "layout"));
			((TextView) dialog.findViewById(resId(activity, "mydialog_title", "id")))
					.setText(title);
			((TextView) dialog.findViewById(resId(activity, "mydialog_message", "id")))
					.setText(message);
			bindButton(dialog, resId(activity, "mydialog_btn1", "id"), btn1, l1);
			// A null btn2 hides the second button, just as the system path below then adds no
			// negative button.
			bindButton(dialog, resId(activity, "mydialog_btn2", "id"), btn2, l2);
			dialog.show();
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle(title).setMessage(message).setCancelable(false)
				.setPositiveButton(btn1, alertClick(l1));
		if (btn2 != null) {
			builder.setNegativeButton(btn2, alertClick(l2));
		}
		builder.show();
	}

	private static int resId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	private static void bindButton(final Dialog dialog, int id, String text,
			final View.OnClickListener listener) {
		Button button = (Button) dialog.findViewById(id);
		if (text == null) {
			button.setVisibility(View.GONE);
			return;
		}
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the listener runs, so the listener never has to
				// close it.
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
	}

	private static DialogInterface.OnClickListener alertClick(final View.OnClickListener listener) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					// which is the button constant the system passed, so the listener gets that
					// Button view, as the custom path hands it the clicked one.
					listener.onClick(((AlertDialog) dialog).getButton(which));
				}
			}
		};
	}
}
