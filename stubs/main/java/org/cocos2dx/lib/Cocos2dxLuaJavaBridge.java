/*
 * Stand-in for the cocos2d-x engine's bridge into Lua (org.cocos2dx.lib). There is no Lua VM here:
 * each call is logged under the tag "Cocos2dxLuaJavaBridge" as "<function handle>:<string>", for a
 * run or a test to read.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
	public static final String TAG = "Cocos2dxLuaJavaBridge";

	/**
	 * cocos2d-x's native version returns an int; this returns nothing.
	 */
	public static void callLuaFunctionWithString(int luaFunctionId, String value) {
		Log.i(TAG, luaFunctionId + ":" + value);
	}
}
