/* Stand-in for the voice SDK (com.yunva.im.sdk.lib): the answer ImAudioPlayResp. */
package com.yunva.im.sdk.lib.model.tool;

public class ImAudioPlayResp {
	private final int result;
	private final String describe;
	private final String ext;

	public ImAudioPlayResp(int result, String describe, String ext) {
		this.result = result;
		this.describe = describe;
		this.ext = ext;
	}

	public int getResult() {
		return result;
	}

	public String getDescribe() {
		return describe;
	}

	public String getExt() {
		return ext;
	}
}
