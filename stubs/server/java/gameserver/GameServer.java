/*
 * Stand-in for the game server, for runs and tests on this machine: plain HTTP
 * (com.sun.net.httpserver) at the address and path that userlogin_url names. It serves a folder:
 * its server.json says
 *   {"sku", "minVersionCode", "clientUrl", "assetsVersion", "anncVersion", "serverVersion", "servers"}
 * and its other files are the assets, served under <path>/files/.
 *   GET  <path>/appinfo     the client's update: a new client, or the assets with their md5 list
 *   POST <path>/playerauth  the login: a loginKey, and the announcement and server list when newer
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameServer {
	private final URI base;
	private final File folder;
	private final Set<String> accounts = new HashSet<String>();
	private HttpServer server;
	/** The query of the last /appinfo request. */
	public volatile Map<String, String> lastAppinfo = null;

	public GameServer(String userloginUrl, File folder) {
		this.base = URI.create(userloginUrl);
		this.folder = folder;
	}

	public GameServer start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
		server.createContext(base.getPath() + "/", this::handle);
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(base.getPath().length());
		String type = "application/json; charset=utf-8";
		int status = 200;
		byte[] body = null;
		JSONObject json = null;
		try {
			JSONObject conf = new JSONObject(new String(read(new File(folder, "server.json")), "UTF-8"));
			File file = path.startsWith("/files/") ? asset(path.substring("/files/".length())) : null;
			if (path.equals("/appinfo")) {
				lastAppinfo = query(exchange.getRequestURI().getRawQuery());
				json = appinfo(conf, lastAppinfo);
			} else if (path.equals("/playerauth")) {
				json = playerauth(conf, new JSONObject(new String(read(exchange.getRequestBody()), "UTF-8")));
			} else if (file != null) {
				type = "application/octet-stream";
				body = read(file);
			} else {
				status = 404;
				json = reply(404, "not found: " + path);
			}
		} catch (Exception e) {
			status = 500;
			json = reply(500, String.valueOf(e));
		}
		if (body == null) {
			body = json.toString().getBytes("UTF-8");
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/** The file of that name inside the folder, or null. */
	private File asset(String name) throws IOException {
		File file = new File(folder, name).getCanonicalFile();
		boolean inside = file.getPath().startsWith(folder.getCanonicalPath() + File.separator);
		return inside && file.isFile() ? file : null;
	}

	private JSONObject appinfo(JSONObject conf, Map<String, String> params) throws Exception {
		if (!conf.getString("sku").equals(params.get("sku"))) {
			return reply(1, "未知的游戏: " + params.get("sku"));
		}
		JSONObject data = new JSONObject();
		if (Integer.parseInt(params.get("versionCode")) < conf.getInt("minVersionCode")) {
			data.put("updateUrl", conf.getString("clientUrl"));
		} else {
			JSONArray md5list = new JSONArray();
			listFiles(folder, "", md5list);
			data.put("assetUrl", base + "/files/");
			data.put("resources", new JSONObject().put("assets_version", conf.getString("assetsVersion"))
					.put("md5list", md5list));
		}
		return reply(0, "").put("data", data);
	}

	private JSONObject playerauth(JSONObject conf, JSONObject request) throws Exception {
		String accountId = request.optString("accountId");
		String token = request.optString("token");
		if (accountId.length() == 0 || token.length() == 0) {
			return reply(2, "账号或令牌为空");
		}
		JSONObject data = new JSONObject();
		data.put("player", new JSONObject().put("accountId", accountId)
				.put("loginKey", md5((accountId + "|" + token).getBytes("UTF-8"))));
		String anncVersion = conf.getString("anncVersion");
		if (!anncVersion.equals(request.optString("anncVersion"))) {
			data.put("anncInfo", new JSONObject().put("version", anncVersion));
		}
		String serverVersion = conf.getString("serverVersion");
		if (!serverVersion.equals(request.optString("serverVersion"))) {
			data.put("serverInfo", new JSONObject().put("version", serverVersion)
					.put("servers", conf.getJSONArray("servers")));
		}
		synchronized (accounts) {
			if (!accounts.add(accountId)) {
				data.put("lastserver", conf.getJSONArray("servers").getJSONObject(0));
			}
		}
		return reply(0, "").put("data", data);
	}

	private void listFiles(File dir, String prefix, JSONArray md5list) throws Exception {
		for (File file : dir.listFiles()) {
			String name = prefix + file.getName();
			if (file.isDirectory()) {
				listFiles(file, name + "/", md5list);
			} else if (!name.equals("server.json")) {
				md5list.put(new JSONObject().put("filename", name).put("md5", md5(read(file)))
						.put("size", file.length()));
			}
		}
	}

	private static JSONObject reply(int code, String message) {
		try {
			return new JSONObject().put("code", code).put("message", message);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> query(String rawQuery) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	private static String md5(byte[] data) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
	}

	private static byte[] read(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			return read(in);
		} finally {
			in.close();
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
