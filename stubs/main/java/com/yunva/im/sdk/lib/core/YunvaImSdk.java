/*
 * Stand-in for the voice SDK (com.yunva.im.sdk.lib). There is no microphone, speaker, speech
 * recogniser or voice cloud here: each call answers through MessageEventSource with an event
 * computed from its arguments and the files under the path given to init. A recording is a
 * silent AMR file as long as the time between start and stop; an upload gives the file's file:
 * URL; a download copies the URL (http or file) into the init path; recognition gives empty text.
 */
package com.yunva.im.sdk.lib.core;

import android.content.Context;
import android.os.SystemClock;

import com.yunva.im.sdk.lib.event.MessageEvent;
import com.yunva.im.sdk.lib.event.MessageEventSource;
import com.yunva.im.sdk.lib.event.RespInfo;
import com.yunva.im.sdk.lib.model.login.ImThirdLoginResp;
import com.yunva.im.sdk.lib.model.tool.DownloadFileResp;
import com.yunva.im.sdk.lib.model.tool.ImAudioPlayResp;
import com.yunva.im.sdk.lib.model.tool.ImAudioRecognizeResp;
import com.yunva.im.sdk.lib.model.tool.ImAudioRecordResp;
import com.yunva.im.sdk.lib.model.tool.ImUploadFileResp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class YunvaImSdk {
	private static final YunvaImSdk instance = new YunvaImSdk();
	private File dir = null;
	private boolean loggedIn = false;
	private int maxRecordSeconds = 60;
	private long recordStart = -1;
	private File recordFile = null;
	private String recordExt = null;

	public static YunvaImSdk getInstance() {
		return instance;
	}

	public void init(Context context, String appId, String path, boolean isTest, boolean oversea) {
		dir = new File(path);
		dir.mkdirs();
	}

	public void setAppVesion(String version) {
	}

	public void setRecordConfig(int maxSeconds, boolean unused, byte volume) {
		maxRecordSeconds = maxSeconds;
	}

	public void setSpeech_language(int language, int outputType) {
	}

	/** Logs in with the third-party signature; a signature without a uid is refused. */
	public void Binding(String signature, String type, List<String> unionIds) {
		String uid = "";
		try {
			uid = new JSONObject(signature).optString("uid");
		} catch (Exception e) {
		}
		loggedIn = uid.length() > 0;
		send(69635, new ImThirdLoginResp(loggedIn ? 0 : 1, loggedIn ? "" : "no uid"));
	}

	public void logout() {
		loggedIn = false;
	}

	public boolean startAudioRecord(String filePath, String ext, byte speech) {
		if (dir == null) {
			return false;
		}
		recordFile = filePath.length() > 0 ? new File(filePath) : new File(dir, ext + ".amr");
		recordExt = ext;
		recordStart = SystemClock.elapsedRealtime();
		return true;
	}

	public void stopAudioRecord() {
		if (recordStart < 0) {
			return;
		}
		int time = (int) Math.min(SystemClock.elapsedRealtime() - recordStart,
				maxRecordSeconds * 1000L);
		recordStart = -1;
		try {
			// an AMR-NB header, then one NO_DATA frame per 20 ms: silence
			OutputStream out = new FileOutputStream(recordFile);
			out.write("#!AMR\n".getBytes("US-ASCII"));
			for (int i = 0; i < time / 20; i++) {
				out.write(0x7C);
			}
			out.close();
		} catch (IOException e) {
			time = 0;
		}
		send(102402, new ImAudioRecordResp(time, recordFile.getPath(), recordExt));
	}

	public void uploadFile(String path, String fileId) {
		File file = new File(path);
		if (!loggedIn) {
			send(102417, new ImUploadFileResp(1, "not logged in", "", fileId));
		} else if (!file.isFile()) {
			send(102417, new ImUploadFileResp(2, "no such file: " + path, "", fileId));
		} else {
			send(102417, new ImUploadFileResp(0, "", file.toURI().toString(), fileId));
		}
	}

	public boolean isCacheFileExist(String url) {
		return cacheFile(url).isFile();
	}

	public void downloadFileReq(String url, String path, String fileId) {
		File target = path.length() > 0 ? new File(path) : cacheFile(url);
		try {
			InputStream in = new URL(url).openStream();
			OutputStream out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			send(102419, new DownloadFileResp(0, "", target.getPath(), fileId));
		} catch (Exception e) {
			target.delete();
			send(102419, new DownloadFileResp(1, String.valueOf(e.getMessage()), target.getPath(), fileId));
		}
	}

	/** Plays the local file (a path or a file: URL), or the cached copy of the url. */
	public void playAudio(String url, String path, String ext) {
		String source = path.length() > 0 ? path : url;
		File file = localFile(source);
		if (file != null && file.isFile()) {
			send(102404, new ImAudioPlayResp(0, "", ext));
		} else {
			send(102404, new ImAudioPlayResp(1, "no such file: " + source, ext));
		}
	}

	/** With no speaker here, playback ends as it starts: there is nothing left to stop. */
	public void stopPlayAudio() {
	}

	public void startAudioRecognizeUrl(String url, String ext) {
		recognize(url, ext);
	}

	public void startAudioRecognizeAndReturnUrl(String path, String ext) {
		recognize(path, ext);
	}

	/** The recordings here are silence, so a file that is there is recognised as empty text. */
	private void recognize(String url, String ext) {
		File file = localFile(url);
		if (file != null && file.isFile()) {
			send(102409, new ImAudioRecognizeResp(0, "", "", url, ext));
		} else {
			send(102409, new ImAudioRecognizeResp(1, "no such file: " + url, "", url, ext));
		}
	}

	public void clearCache() {
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	private File cacheFile(String url) {
		return new File(dir, UUID.nameUUIDFromBytes(url.getBytes()) + ".amr");
	}

	private File localFile(String url) {
		if (url.startsWith("http://") || url.startsWith("https://")) {
			return cacheFile(url);
		}
		try {
			return url.startsWith("file:") ? new File(URI.create(url)) : new File(url);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private void send(int code, Object body) {
		MessageEventSource.getSingleton().sendMessageEvent(new MessageEvent(code, new RespInfo(body)));
	}
}
