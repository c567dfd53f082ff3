/* Stand-in for the channel SDK (com.snowfish.cn.ganga.helper): the listener the game hands it. */
package com.snowfish.cn.ganga.helper;

public interface SFOnlinePayResultListener {
	void onSuccess(String message);
	void onFailed(String message);
	void onOderNo(String orderNo);
}
