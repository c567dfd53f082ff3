/*
 * Drives the voice-chat calls that Lua makes through callVoiceChat and uploadFile, reading each
 * answer from the strings pushed to Lua. Each answer is semicolon-separated: an event name, then
 * paths or URLs, the flag Lua passed and any error text. Each test starts after init_yaya, and
 * recording length is set by advancing the main looper's clock, not by sleeping.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VoiceChatTest extends InGame {
	private static final String SERVED = "http://127.0.0.1:18765/api/files/voice/v.amr";

	@Before
	public void initVoice() throws Exception {
		// The game server serves the test folder, so this file is what SERVED points at.
		Support.write(new File(folder.getRoot(), "voice/v.amr"), "#!AMR\n");
		voice("init_yaya", "\"appid\":\"1000\"");
	}

	private static void voice(String func, String args) {
		// args is spliced in as raw JSON members; an empty one leaves only the func key.
		LuaJavaBridge.callVoiceChat("{\"func\":\"" + func + "\"" + (args.isEmpty() ? "" : "," + args) + "}");
	}

	private static void voice(String func, String url, String flag) {
		voice(func, "\"url\":\"" + url + "\",\"flag\":\"" + flag + "\"");
	}

	private static String record(long millis) {
		voice("start_record", "");
		// idleFor advances the looper's clock by millis, which becomes the measured length, as the
		// 1500 checked below shows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		voice("stop_record", "");
		List<String> pushed = Support.lua();
		return pushed.isEmpty() ? null : pushed.get(pushed.size() - 1);
	}

	@Test
	public void recordUploadPlayAndRecognize() {
		// The stop push holds the event, the length in ms, the file path and a fourth field passed
		// back unchanged.
		String[] stop = record(1500).split(";");
		assertEquals(Arrays.asList("voiceRecordStop", "1500"), Arrays.asList(stop).subList(0, 2));
		String path = stop[2];
		assertTrue(path, path.startsWith(LuaJavaBridge.getVoicePath(game)) && new File(path).isFile());
		String url = new File(path).toURI().toString();
		LuaJavaBridge.uploadFile(path, "f1");
		voice("play_voice", url + "?t=1", "f1");
		voice("recognize_file", path, "f1");
		assertEquals(Arrays.asList("voiceRecordStop;1500;" + path + ";" + stop[3],
				"voiceUploadSucc;" + url + ";f1;", "voicePlaySucc;f1;",
				"voiceRecognizeSucc;" + path + ";f1;"), Support.lua());
	}

	@Test
	public void shortRecordingIsToastedNotPushed() {
		// 500 ms is below the minimum length, so a toast replaces the push; 1500 ms is enough.
		assertEquals(null, record(500));
		assertEquals("你说话的时间太短了，请重新输入语音！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void callsBeforeInitAreIgnored() throws Exception {
		// Clearing the private static _imInit makes the bridge act as if init never ran, so
		// recording neither pushes nor toasts.
		Field init = LuaJavaBridge.class.getDeclaredField("_imInit");
		init.setAccessible(true);
		init.set(null, false);
		assertEquals(null, record(1500));
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void remoteVoiceIsDownloadedOnceThenPlayedFromCache() {
		// The first play downloads, pushing play then download success; the second finds the
		// cached file and pushes only play success.
		voice("play_voice", SERVED, "f4");
		voice("play_voice", SERVED, "f4");
		voice("download_file", SERVED.replace("v.amr", "missing.amr"), "f5");
		List<String> pushed = Support.lua();
		assertEquals(4, pushed.size());
		assertEquals("voicePlaySucc;f4;", pushed.get(0));
		assertTrue(pushed.get(1), pushed.get(1).matches("voiceDownloadSucc;.*\\.amr;f4;"));
		assertEquals("voicePlaySucc;f4;", pushed.get(2));
		assertTrue(pushed.get(3), pushed.get(3).matches("voiceDownloadFail;.*;f5;.*missing.amr"));
	}

	@Test
	public void missingFilesAnswerFailures() {
		// The play of a path without an extension pushes nothing, so three answers arrive for four
		// calls.
		LuaJavaBridge.uploadFile("/no/such.amr", "f2");
		voice("play_voice", "/no/such.amr", "f3");
		voice("play_voice", "/no/extension", "f3");
		voice("recognize_url", "/no/such.amr", "f6");
		assertEquals(Arrays.asList("voiceUploadFail;;f2;no such file: /no/such.amr",
				"voicePlayFail;f3;no such file: /no/such.amr",
				"voiceRecognizeFail;/no/such.amr;f6;no such file: /no/such.amr"), Support.lua());
	}

	@Test
	public void clearCacheEmptiesTheVoiceFolderAndLogsOut() {
		String path = record(1500).split(";")[2];
		LuaJavaBridge.clearCache();
		assertEquals(0, new File(path).getParentFile().list().length);
		LuaJavaBridge.uploadFile(path, "f7");
		// Index 1 because the recording's stop push is index 0.
		assertEquals("voiceUploadFail;;f7;not logged in", Support.lua().get(1));
		assertTrue(LuaJavaBridge.getVoicePath(game).endsWith("/guopan_voice_guopan/"));
	}
}
