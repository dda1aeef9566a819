package songserver;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter.OutputType;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the game's song server, which can't be had: it serves catalog.json and the song
 * zips in songs/ of its folder.
 *   GET /api/get_songlist?dx=N  the catalog's songs whose rid is above N, as a JSON array
 *   GET /gs.php?sdx=RID&amp;h=H     the song's zip, when H is the hex SHA-256 of RID and the salt
 *                               that SongDownload signs with; 403 for a wrong H, 404 for an
 *                               unknown RID or a missing file
 * Usage: SongServer [folder [host [port]]], by default stubs/songserver on 127.0.0.1:80.
 */
public class SongServer {
	static final String SALT = "SALT_PLACEHOLDER";

	public static HttpServer start(final File dir, String host, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
		server.createContext("/api/get_songlist", new com.sun.net.httpserver.HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				int dx = Integer.parseInt(query(ex).getOrDefault("dx", "0"));
				StringBuilder list = new StringBuilder("[");
				for (JsonValue song = catalog(dir).child; song != null; song = song.next)
					if (song.getInt("rid") > dx)
						list.append(list.length() > 1 ? "," : "").append(song.toJson(OutputType.json));
				reply(ex, 200, list.append("]").toString().getBytes(StandardCharsets.UTF_8));
			}
		});
		server.createContext("/gs.php", new com.sun.net.httpserver.HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				Map<String, String> q = query(ex);
				String rid = q.getOrDefault("sdx", "");
				JsonValue found = null;
				for (JsonValue song = catalog(dir).child; song != null; song = song.next)
					if (Integer.toString(song.getInt("rid")).equals(rid))
						found = song;
				File zip = found == null ? null : new File(dir, "songs/" + found.getString("filename") + ".zip");
				if (found == null || !zip.isFile())
					reply(ex, 404, new byte[0]);
				else if (!sign(rid).equals(q.get("h")))
					reply(ex, 403, new byte[0]);
				else
					reply(ex, 200, Files.readAllBytes(zip.toPath()));
			}
		});
		server.start();
		return server;
	}

	static JsonValue catalog(File dir) throws IOException {
		return new JsonReader().parse(new String(Files.readAllBytes(new File(dir, "catalog.json").toPath()), StandardCharsets.UTF_8));
	}

	static String sign(String rid) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest((rid + SALT).getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static Map<String, String> query(HttpExchange ex) {
		Map<String, String> q = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					q.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return q;
	}

	static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		File dir = new File(args.length > 0 ? args[0] : "stubs/songserver");
		String host = args.length > 1 ? args[1] : "127.0.0.1";
		int port = args.length > 2 ? Integer.parseInt(args[2]) : 80;
		start(dir, host, port);
		System.out.println("Song server on " + host + ":" + port + " serving " + dir.getAbsolutePath());
	}
}
