/*
 * Stand-in for the Facebook Graph page server that the app asks for its page's likes
 * (http://graph.facebook.com/<page>), which can't be reached from here. It serves each page of a
 * pages file as JSON, {"id":..,"likes":..}, for GET /<page>, and 404 for others. The app keeps its
 * URL: point the app's HTTP at this server with the JVM's proxy settings
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>).
 *
 * Run: java stubs/pageserver/PageServer.java stubs/pageserver/pages.txt 8089
 * The pages file has one page a line: name id likes.
 */
package asia.utopia.musicoff.host;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class PageServer {
	private final HttpServer server;

	/** Serves the pages of pagesFile on this machine's port (0: any free one). */
	public PageServer(Path pagesFile, int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			String page = exchange.getRequestURI().getPath().substring(1);
			String json = null;
			for (String line : Files.readAllLines(pagesFile, StandardCharsets.UTF_8)) {
				String[] fields = line.trim().split("\\s+");
				if (fields.length == 3 && fields[0].equals(page) && "GET".equals(exchange.getRequestMethod()))
					json = "{\"id\":" + Long.parseLong(fields[1]) + ",\"likes\":" + Long.parseLong(fields[2]) + "}";
			}
			byte[] body = (json == null ? "{\"error\":\"no such page\"}" : json).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(json == null ? 404 : 200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		PageServer server = new PageServer(Paths.get(args[0]), Integer.parseInt(args[1]));
		System.out.println("page server on 127.0.0.1:" + server.port());
	}
}
