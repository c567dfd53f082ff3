/* Stand-in for the voice SDK (com.yunva.im.sdk.lib): the answer ImUploadFileResp. */
package com.yunva.im.sdk.lib.model.tool;

public class ImUploadFileResp {
	private final int result;
	private final String msg;
	private final String fileUrl;
	private final String fileId;

	public ImUploadFileResp(int result, String msg, String fileUrl, String fileId) {
		this.result = result;
		this.msg = msg;
		this.fileUrl = fileUrl;
		this.fileId = fileId;
	}

	public int getResult() {
		return result;
	}

	public String getMsg() {
		return msg;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public String getFileId() {
		return fileId;
	}
}
