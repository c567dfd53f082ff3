/* Stand-in for the voice SDK (com.yunva.im.sdk.lib): the body of an answer. */
package com.yunva.im.sdk.lib.event;

public class RespInfo {
	private final Object resultBody;

	public RespInfo(Object resultBody) {
		this.resultBody = resultBody;
	}

	public Object getResultBody() {
		return resultBody;
	}
}
