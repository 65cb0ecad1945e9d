/*
 * Stand-in for the registration server that RegisterMFPTarget posts devices to: port 80 of its
 * own loopback address, POST /api/autoRegistMfp with form fields AccessKey and RegistLists (a JSON
 * array of {"SN","IP"}). It records each device's serial and IP and prints a line for each.
 * Start: java stubs.RegistrationServerStub [address].
 */
package stubs;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class RegistrationServerStub implements HttpHandler {

	private final String address;
	private final Map<String, String> registered = new ConcurrentHashMap<String, String>();
	private HttpServer server;

	public RegistrationServerStub(String address) {
		this.address = address;
	}

	public synchronized void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(address, 80), 50);
		server.createContext("/api/autoRegistMfp", this);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** Registered devices: serial number to IP. */
	public Map<String, String> getRegistered() {
		return registered;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			if (!"POST".equals(exchange.getRequestMethod())) {
				WebPages.send(exchange, 405, null);
				return;
			}
			Map<String, String> entries = parse(WebPages.form(exchange));
			if (entries != null) {
				registered.putAll(entries);
				for (Map.Entry<String, String> entry : entries.entrySet()) {
					System.out.println("registered " + entry.getKey() + " " + entry.getValue());
				}
			}
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			byte[] body = ("{\"code\":" + (entries == null ? 400 : 200) + "}").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
		} finally {
			exchange.close();
		}
	}

	/** The list's serial-to-IP entries, or null unless it is a non-empty array of objects with SN and IP. */
	private static Map<String, String> parse(Map<String, List<String>> form) {
		String list = WebPages.first(form, "RegistLists");
		if (WebPages.first(form, "AccessKey") == null || list == null) {
			return null;
		}
		Map<String, String> entries = new LinkedHashMap<String, String>();
		try {
			for (JsonElement element : JsonParser.parseString(list).getAsJsonArray()) {
				JsonObject mfp = element.getAsJsonObject();
				String sn = mfp.get("SN").getAsString();
				String ip = mfp.get("IP").getAsString();
				if (sn.isEmpty() || ip.isEmpty()) {
					return null;
				}
				entries.put(sn, ip);
			}
		} catch (RuntimeException e) {
			return null;
		}
		return entries.isEmpty() ? null : entries;
	}

	public static void main(String[] args) throws IOException {
		String address = args.length > 0 ? args[0] : "127.0.0.100";
		new RegistrationServerStub(address).start();
		System.out.println("registration server " + address + ":80 up");
	}
}
