/* Stand-in for the voice SDK (com.yunva.im.sdk.lib): the answer ImAudioRecognizeResp. */
package com.yunva.im.sdk.lib.model.tool;

public class ImAudioRecognizeResp {
	private final int errId;
	private final String errMsg;
	private final String resultInfo;
	private final String url;
	private final String ext;

	public ImAudioRecognizeResp(int errId, String errMsg, String resultInfo, String url, String ext) {
		this.errId = errId;
		this.errMsg = errMsg;
		this.resultInfo = resultInfo;
		this.url = url;
		this.ext = ext;
	}

	public int getErrId() {
		return errId;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public String getResultInfo() {
		return resultInfo;
	}

	public String getUrl() {
		return url;
	}

	public String getExt() {
		return ext;
	}
}
