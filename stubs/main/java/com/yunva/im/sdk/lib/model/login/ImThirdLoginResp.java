/* Stand-in for the voice SDK (com.yunva.im.sdk.lib): the answer ImThirdLoginResp. */
package com.yunva.im.sdk.lib.model.login;

public class ImThirdLoginResp {
	private final int result;
	private final String describe;

	public ImThirdLoginResp(int result, String describe) {
		this.result = result;
		this.describe = describe;
	}

	public int getResult() {
		return result;
	}

	public String getDescribe() {
		return describe;
	}
}
