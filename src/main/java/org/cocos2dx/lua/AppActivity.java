/*
 * Starts the cocos2d-x game activity and, once the engine's own onCreate has run, initialises the
 * platform SDK with it.
 */
package org.cocos2dx.lua;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity, started by UpdateActivity once the client and its assets are current.
 */
public class AppActivity extends Cocos2dxActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PlatformSDK.initSDK(this);
	}
}
