/*
 * Stand-in for the game's score and sponsor server (not the real server): a plain HTTP server on
 * this machine that answers what the game asks for under civicprg/.
 *   scorelist.dat    the file stubs/scorelist.dat (a count line, then name|location|score lines)
 *   getsponsor.php   header lines, CLIENT OUTPUT, then a sponsor id, a picture address and a page
 *   sponsor.png      the picture (stubs/sponsor.png), sent as application/octet-stream
 *   clicksponsor.php, updatescore.php   the query string is logged; header lines and CLIENT OUTPUT
 * Every request is appended to the log file, one line each: the file name, a space, the query.
 * Run: java stubs/GameServer.java [port] [log file] [address]
 *   (defaults 80, target/stub-server.log and 127.0.0.1)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class GameServer {
	static final Path HERE = Path.of("stubs");
	static final String HEADER = "STAND-IN SERVER\nCLIENT OUTPUT\n";

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		String log = args.length > 1 ? args[1] : "target/stub-server.log";
		Path.of(log).toAbsolutePath().getParent().toFile().mkdirs();
		String address = args.length > 2 ? args[2] : "127.0.0.1";
		HttpServer server = HttpServer.create(new InetSocketAddress(address, port), 0);
		server.createContext("/civicprg/", exchange -> {
			String file = exchange.getRequestURI().getPath().substring("/civicprg/".length());
			String query = exchange.getRequestURI().getRawQuery();
			synchronized (GameServer.class) {
				try (FileWriter out = new FileWriter(log, true)) {
					out.write(file + " " + (query == null ? "" : query) + "\n");
				}
			}
			switch (file) {
				case "scorelist.dat":
					reply(exchange, "text/plain", Files.readAllBytes(HERE.resolve("scorelist.dat")));
					break;
				case "sponsor.png":
					reply(exchange, "application/octet-stream", Files.readAllBytes(HERE.resolve("sponsor.png")));
					break;
				case "getsponsor.php":
					String base = "http://game-server.example/civicprg/";
					reply(exchange, "text/plain", (HEADER + "7\n" + base + "sponsor.png\n" + base + "sponsor.html\n")
							.getBytes(StandardCharsets.UTF_8));
					break;
				case "clicksponsor.php":
				case "updatescore.php":
					reply(exchange, "text/plain", HEADER.getBytes(StandardCharsets.UTF_8));
					break;
				default:
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
			}
		});
		server.start();
		System.out.println("stand-in server on port " + port + ", log " + log);
	}

	static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
