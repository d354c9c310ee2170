// Stand-in for the app's backend (not served here): an HTTP server answering registerGCM.php.
package backend;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RegisterServer {

	// the GCM id of each registration, by email and app type
	public final Map<String, String> registrations = new ConcurrentHashMap<>();
	private final HttpServer server;

	public RegisterServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/registerGCM.php", exchange -> {
			Map<String, String> query = new HashMap<>();
			for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
			}
			String email = query.get("email"), gcmId = query.get("gcm_id"), appType = query.get("app_type");
			String status = "MISSING_PARAMETERS";
			if (email != null && !email.isEmpty() && gcmId != null && !gcmId.isEmpty() && appType != null && !appType.isEmpty()) {
				registrations.put(email + " " + appType, gcmId);
				System.out.println("registered " + email + " (" + appType + "): " + gcmId);
				status = "SUCCESS";
			}
			byte[] body = ("{\"status\":\"" + status + "\"}").getBytes(UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}
}
