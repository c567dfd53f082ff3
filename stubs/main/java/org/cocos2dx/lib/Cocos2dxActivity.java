/*
 * Stand-in for the cocos2d-x engine's activity (org.cocos2dx.lib). There is no engine, GL view or
 * Lua VM here: it keeps the activity last created for getContext() and runs GL-thread work at once.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
	private static Context sContext = null;

	public static Context getContext() {
		return sContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// cocos2d-x here also loads its native library and builds the GL view.
		sContext = this;
	}

	/** There is no GL thread here, so the runnable runs on the caller's thread. */
	public void runOnGLThread(Runnable runnable) {
		runnable.run();
	}
}
