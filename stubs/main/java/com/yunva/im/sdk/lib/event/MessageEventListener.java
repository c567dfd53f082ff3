/* Stand-in for the voice SDK (com.yunva.im.sdk.lib): the listener of its answers. */
package com.yunva.im.sdk.lib.event;

public interface MessageEventListener {
	void handleMessageEvent(MessageEvent event);
}
