/*
 * Stand-in for the voice SDK's login helper (com.yunva.im.sdk.lib). There is no voice cloud here;
 * release drops the SDK's login.
 */
package com.yunva.im.sdk.lib;

import android.app.Application;
import android.content.Context;

import com.yunva.im.sdk.lib.core.YunvaImSdk;

public class YvLoginInit {
	public static Context context = null;

	/** The real helper prepares the SDK's process-wide state; there is none to prepare here. */
	public static void initApplicationOnCreate(Application application, String appId) {
	}

	public static void release() {
		context = null;
		YunvaImSdk.getInstance().logout();
	}
}
