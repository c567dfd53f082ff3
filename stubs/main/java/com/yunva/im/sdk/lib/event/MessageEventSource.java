/*
 * Stand-in for the voice SDK (com.yunva.im.sdk.lib): the one source of its answers. It keeps the
 * listeners by code and hands each event to those registered for the event's code.
 */
package com.yunva.im.sdk.lib.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageEventSource {
	private static final MessageEventSource singleton = new MessageEventSource();
	private final Map<Integer, List<MessageEventListener>> listeners =
			new HashMap<Integer, List<MessageEventListener>>();

	public static MessageEventSource getSingleton() {
		return singleton;
	}

	public synchronized void addLinstener(int code, MessageEventListener listener) {
		List<MessageEventListener> list = listeners.get(code);
		if (list == null) {
			list = new ArrayList<MessageEventListener>();
			listeners.put(code, list);
		}
		if (!list.contains(listener)) {
			list.add(listener);
		}
	}

	public void sendMessageEvent(MessageEvent event) {
		List<MessageEventListener> list;
		synchronized (this) {
			list = new ArrayList<MessageEventListener>();
			if (listeners.containsKey(event.getbCode())) {
				list.addAll(listeners.get(event.getbCode()));
			}
		}
		for (MessageEventListener listener : list) {
			listener.handleMessageEvent(event);
		}
	}
}
