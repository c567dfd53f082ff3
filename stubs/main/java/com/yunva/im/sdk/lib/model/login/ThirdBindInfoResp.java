/* Stand-in for the voice SDK (com.yunva.im.sdk.lib): the answer to a bind query, which the game only receives. */
package com.yunva.im.sdk.lib.model.login;

public class ThirdBindInfoResp {
}
