/*
 * Sends the platform calls that Lua makes as JSON through callPlatformFunc and checks what reaches
 * Lua, what the channel helper logs and what is stored. Login answers asynchronously. login()
 * therefore notes how many strings Lua already had, idles the main looper until the expected
 * number of new ones arrive and returns only those.
 */
package org.cocos2dx.lua;

import static org.cocos2dx.lua.Support.click;
import static org.cocos2dx.lua.Support.dialogText;
import static org.cocos2dx.lua.Support.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.snowfish.cn.ganga.helper.SFOnlineHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlatformSDKTest extends InGame {
	private static void platform(String json) {
		LuaJavaBridge.callPlatformFunc(json);
	}

	private static List<String> login(int pushes) throws InterruptedException {
		int before = Support.lua().size();
		platform("{\"func\":\"login\"}");
		idleUntil(() -> Support.lua().size() >= before + pushes);
		return Support.lua().subList(before, Support.lua().size());
	}

	private static String channel(String prefix) {
		for (String message : Support.logs(SFOnlineHelper.TAG)) {
			if (message.startsWith(prefix)) {
				return message;
			}
		}
		return null;
	}

	@Test
	public void loginPushesAnnouncementLastServerAndKeyAndCachesServers() throws Exception {
		List<String> first = login(2);
		// A first login pushes the announcement version 3 from the config, then a 32-hex-digit
		// key, and no last-server push yet.
		assertEquals("onAnnc|3", first.get(0));
		assertTrue(first.get(1), first.get(1).matches("onLogin\\|[0-9a-f]{32}"));
		// The config's one-server list is cached in the app's files and its version 5 in
		// preferences.
		assertEquals(new JSONArray("[{\"id\":1,\"name\":\"s1\"}]").toString(),
				new String(Files.readAllBytes(game.getFileStreamPath("serverList.json").toPath())));
		assertEquals("5", YileUtil.getStringForKey(game, "serverVersion", ""));

		// With the cache gone but version 5 still stored, the next login pushes onLast with the
		// first server, gives a new key and does not write the file again.
		new File(game.getFilesDir(), "serverList.json").delete();
		platform("{\"func\":\"logout\"}");
		List<String> again = login(3);
		assertEquals("onAnnc|3", again.get(0));
		assertEquals("onLast|{\"id\":1,\"name\":\"s1\"}", again.get(1));
		assertTrue(again.get(2).startsWith("onLogin|") && !again.get(2).equals(first.get(1)));
		assertFalse("the stored server version was posted", game.getFileStreamPath("serverList.json").exists());
	}

	@Test
	public void failedLoginRequestLetsANewLoginStart() throws Exception {
		// Moving server.json away makes the login request fail, which shows as failure500 under
		// the jzbrm tag.
		File conf = new File(folder.getRoot(), "server.json");
		File aside = new File(folder.getRoot(), "aside.json");
		conf.renameTo(aside);
		platform("{\"func\":\"login\"}");
		idleUntil(() -> Support.logs("jzbrm").contains("failure500"));
		aside.renameTo(conf);
		assertTrue(login(2).get(1).startsWith("onLogin|"));
	}

	@Test
	public void refusedLoginToastsTheServersMessage() throws Exception {
		// An empty first argument is refused by the server; its message is toasted and nothing is
		// pushed.
		PlatformSDK.onLogin(game, "", "token#local");
		idleUntil(() -> "账号或令牌为空".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList(), Support.lua());
	}

	@Test
	public void onlyAChannelSideLogoutIsPushed() {
		// A logout that Lua asked for pushes nothing back; only one raised on the channel side
		// does.
		platform("{\"func\":\"logout\"}");
		assertEquals(Arrays.asList(), Support.lua());
		SFOnlineHelper.logout(game, "channel");
		assertEquals(Arrays.asList("onLogout"), Support.lua());
	}

	@Test
	public void payReachesBillingWhichAnswersUnpaid() {
		// money 6 becomes price 600 and a 600-unit item name, both times 100, with the order id
		// passed through.
		platform("{\"func\":\"pay\",\"order\":\"o-17\",\"money\":6}");
		assertEquals("pay price=600 name=600元宝 count=1 order=o-17"
				+ " url=http://127.0.0.1:18765/guopan/payment/sku/guopan", channel("pay"));
		assertTrue(Support.logs("jzbrm").contains("支付失败"));
	}

	@Test
	public void roleDataReachesTheChannel() {
		String role = "\"roleId\":\"r1\",\"roleName\":\"n1\",\"roleLevel\":\"9\",\"zsLevel\":\"0\","
				+ "\"zoneId\":\"z1\",\"zoneName\":\"zone\"";
		String extra = ",\"vip\":2,\"createtime\":1700000000,\"guild\":\"";
		// On entergame an empty guild is sent as 无帮派, vip as a string and createtime as roleCTime.
		platform("{\"func\":\"submitExtendData\",\"event\":\"entergame\"," + role + extra + "\"}");
		assertEquals("setRoleData r1 n1 9 z1 zone", channel("setRoleData"));
		String enter = channel("setData enterServer ");
		assertTrue(enter, enter.contains("\"partyName\":\"无帮派\"") && enter.contains("\"vip\":\"2\"")
				&& enter.contains("\"roleCTime\":1700000000") && enter.contains("\"roleId\":\"r1\""));

		platform("{\"func\":\"submitExtendData\",\"event\":\"levelchange\"," + role + extra + "g1\"}");
		// On levelchange the guild g1 is sent and roleLevelMTime is set, not left at 0.
		String levelup = channel("setData levelup ");
		assertTrue(levelup, levelup.contains("\"partyName\":\"g1\"")
				&& !levelup.contains("\"roleLevelMTime\":0"));

		platform("{\"func\":\"submitExtendData\",\"event\":\"createrole\"," + role + "}");
		assertEquals(null, channel("setData createrole"));
	}

	@Test
	public void exitShowsTheGamesOwnDialogOrTheChannelsAndStaysWhenCancelled() throws Exception {
		platform("{\"func\":\"showExit\"}");
		assertEquals("[提示][是否退出游戏？][退出][再玩会]", dialogText());
		click("再玩会");
		assertFalse(game.isFinishing());

		// exitDialog makes the channel helper show its own exit dialog; it is reset right away
		// because the field is static and shared with later tests.
		SFOnlineHelper.exitDialog = true;
		platform("{\"func\":\"showExit\"}");
		SFOnlineHelper.exitDialog = false;
		click("取消");
		assertFalse(game.isFinishing());
	}
}
