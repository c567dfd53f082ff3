/* Stand-in for the voice SDK (com.yunva.im.sdk.lib): the answer DownloadFileResp. */
package com.yunva.im.sdk.lib.model.tool;

public class DownloadFileResp {
	private final int result;
	private final String msg;
	private final String filename;
	private final String fileid;

	public DownloadFileResp(int result, String msg, String filename, String fileid) {
		this.result = result;
		this.msg = msg;
		this.filename = filename;
		this.fileid = fileid;
	}

	public int getResult() {
		return result;
	}

	public String getMsg() {
		return msg;
	}

	public String getFilename() {
		return filename;
	}

	public String getFileid() {
		return fileid;
	}
}
