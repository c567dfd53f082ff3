/* Stand-in for the channel SDK (com.snowfish.cn.ganga.helper): the listener the game hands it. */
package com.snowfish.cn.ganga.helper;

public interface SFOnlineLoginListener {
	void onLoginSuccess(SFOnlineUser user, Object customParams);
	void onLoginFailed(String reason, Object customParams);
	void onLogout(Object customParams);
}
