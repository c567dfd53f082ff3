/* Stand-in for the channel SDK (com.snowfish.cn.ganga.helper): the listener the game hands it. */
package com.snowfish.cn.ganga.helper;

public interface SFOnlineExitListener {
	void onSDKExit(boolean ifExit);
	void onNoExiterProvide();
}
