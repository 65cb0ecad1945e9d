/*
 * Stand-in for a printer's device API (apps, memory, reboot, firmware, service-program servlet),
 * as rxop calls it: JSON over HTTP with Basic auth; refusals answer {"status":..,"message":..}.
 */
package stubs;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

class DeviceApi implements HttpHandler {

	private static final String SERVLET_ID = "33817044";
	private static final String SERVLET_VMLESS_ID = "1711276222";
	private static final List<String> APP_TYPES = Arrays.asList("XLET", "SERVLET", "HYBRID", "SMART_OPERATION");
	private static final List<String> SP_NAMES = Arrays.asList("COUNTER_UP_TIMING",
			"ADMINISTRATOR_AUTHENTICATION_MANAGEMENT__USER_ADMINISTRATOR_AUTHENTICATION_SETTING",
			"ACCESS_CONTROL__DEFAULT_DOCUMENT_ACL", "ACCESS_CONTROL__EXT_AUTH_DETAIL",
			"ACCESS_CONTROL__SDK_CERTIFICATION_DEVICE", "ACCESS_CONTROL__DETAIL_OPTION",
			"USER_AUTHENTICATION_MANAGEMENT");

	private final Gson gson = new Gson();
	private final PrinterStub stub;
	private final StubDevice device;

	DeviceApi(PrinterStub stub, StubDevice device) {
		this.stub = stub;
		this.device = device;
	}

	/** A refused request: HTTP code, StatusCode name and message. */
	private static class Refused extends Exception {
		final int code;
		final String status;

		Refused(int code, String status, String message) {
			super(message);
			this.code = code;
			this.status = status;
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			String path = ex.getRequestURI().getPath();
			checkAuth(ex, path.startsWith("/rxfw/"));
			Object answer;
			if (path.startsWith("/rxfw/")) {
				answer = firmware(ex, path);
			} else if (path.startsWith("/rxsp/")) {
				answer = servlet(ex, path, body);
			} else {
				answer = javaDevice(ex, path, body);
			}
			send(ex, 200, answer);
			if ("/rxop/reboot".equals(path)) {
				stub.reboot(device);
			}
		} catch (Refused e) {
			if (e.code == 401) {
				ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"device\"");
			}
			send(ex, e.code, error(e.status, e.getMessage()));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, error("UNKNOWN", String.valueOf(e)));
		} finally {
			ex.close();
		}
	}

	private void checkAuth(HttpExchange ex, boolean firmware) throws Refused {
		String header = ex.getRequestHeaders().getFirst("Authorization");
		if (header != null && header.regionMatches(true, 0, "Basic ", 0, 6)) {
			try {
				String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
				int colon = pair.indexOf(':');
				if (colon >= 0) {
					String user = pair.substring(0, colon);
					String pwd = pair.substring(colon + 1);
					if (firmware ? user.isEmpty() && pwd.equals(device.getPassword()) : device.checkLogin(user, pwd)) {
						return;
					}
				}
			} catch (IllegalArgumentException e) {
				// not Base64: refused below
			}
		}
		throw new Refused(401, "AUTHENTICATION_EXCEPTION", "authentication failed");
	}

	private Object firmware(HttpExchange ex, String path) throws Refused {
		if (!path.equals("/rxfw/firmware")) {
			throw new Refused(404, "UNKNOWN", "no such endpoint: " + path);
		}
		requireMethod(ex, "GET");
		return device.settings.firmware == null ? new ArrayList<Object>() : device.settings.firmware;
	}

	private Object javaDevice(HttpExchange ex, String path, byte[] body) throws Refused, IOException {
		Map<String, List<String>> query = WebPages.form(ex.getRequestURI().getRawQuery());
		String method = ex.getRequestMethod();
		if (path.equals("/rxop/device")) {
			requireMethod(ex, "GET");
			return deviceInfo();
		}
		if (path.equals("/rxop/apps") && method.equals("GET")) {
			synchronized (device) {
				return gson.toJsonTree(device.apps.values());
			}
		}
		if (path.equals("/rxop/apps")) {
			requireMethod(ex, "POST");
			install(body, !"false".equals(WebPages.first(query, "start")));
			return new LinkedHashMap<String, String>();
		}
		if (path.equals("/rxop/memory")) {
			requireMethod(ex, "POST");
			memory(WebPages.first(query, "heap"), WebPages.first(query, "stack"));
			return new LinkedHashMap<String, String>();
		}
		if (path.equals("/rxop/reboot")) {
			requireMethod(ex, "POST");
			return new LinkedHashMap<String, String>();
		}
		String[] parts = path.split("/");
		if (!path.startsWith("/rxop/apps/") || parts.length < 4 || parts.length > 5 || parts[3].isEmpty()) {
			throw new Refused(404, "UNKNOWN", "no such endpoint: " + path);
		}
		String productId = parts[3];
		String action = parts.length == 5 ? parts[4] : "";
		if (action.isEmpty()) {
			requireMethod(ex, "DELETE");
			synchronized (device) {
				device.apps.remove(productId);
			}
			return new LinkedHashMap<String, String>();
		}
		requireMethod(ex, "POST");
		synchronized (device) {
			StubDevice.App app = device.apps.get(productId);
			if (!action.equals("start") && !action.equals("stop") && !action.equals("autostart")) {
				throw new Refused(404, "UNKNOWN", "no such endpoint: " + path);
			}
			if (app == null) {
				throw new Refused(404, "APPLICATION_NOT_INSTALLED", productId + " is not installed");
			}
			if (action.equals("autostart")) {
				app.autoStart = !"false".equals(WebPages.first(query, "on"));
			} else if (!device.settings.vmLess) {
				boolean start = action.equals("start");
				if (app.running == start) {
					throw new Refused(409, start ? "APPLICATION_ALREADY_ACTIVE" : "APPLICATION_NOT_ACTIVE",
							productId + (start ? " is running" : " is not running"));
				}
				app.running = start;
			}
		}
		return new LinkedHashMap<String, String>();
	}

	private Map<String, Object> deviceInfo() {
		StubDevice.Settings s = device.settings;
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("serialNumber", s.serialNumber);
		m.put("modelCode", s.modelCode);
		m.put("arch", s.arch);
		m.put("destination", s.destination);
		m.put("deviceCode", s.deviceCode);
		m.put("deviceType", s.deviceType);
		m.put("displayKind", s.displayKind);
		m.put("domName", s.domName);
		m.put("expName", s.expName);
		m.put("panelType", s.panelType);
		m.put("smartPanel", s.smartPanel);
		m.put("vmLess", s.vmLess);
		m.put("location", s.location);
		m.put("cvmVersion", s.cvmVersion);
		synchronized (device) {
			m.put("heapSet", String.valueOf(device.getHeapSet()));
			m.put("stackSet", String.valueOf(device.getStackSet()));
		}
		m.put("heapMin", String.valueOf(s.heapMin));
		m.put("heapMax", String.valueOf(s.heapMax));
		m.put("stackMin", String.valueOf(s.stackMin));
		m.put("stackMax", String.valueOf(s.stackMax));
		return m;
	}

	private void install(byte[] body, boolean start) throws Refused, IOException {
		Properties p = null;
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(body))) {
			for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
				if (e.getName().equals("app.properties")) {
					p = new Properties();
					p.load(zip);
					break;
				}
			}
		} catch (IOException | IllegalArgumentException e) {
			p = null;
		}
		StubDevice.App app = new StubDevice.App();
		if (p != null) {
			app.productId = p.getProperty("productId", "").trim();
			app.version = p.getProperty("version", "").trim();
			app.name = p.getProperty("name", "").trim();
			app.type = p.getProperty("type", "XLET").trim();
		}
		if (p == null || app.productId.isEmpty() || app.version.isEmpty() || app.name.isEmpty()
				|| !APP_TYPES.contains(app.type)) {
			throw new Refused(400, "INVALID_PACKAGE", "not a zip with app.properties (productId, version, name)");
		}
		app.autoStart = true;
		app.running = start && !device.settings.vmLess;
		synchronized (device) {
			device.apps.remove(app.productId);
			device.apps.put(app.productId, app);
		}
	}

	private void memory(String heap, String stack) throws Refused {
		StubDevice.Settings s = device.settings;
		try {
			int h = Integer.parseInt(heap.trim());
			int st = Integer.parseInt(stack.trim());
			if (!s.vmLess && h >= s.heapMin && h <= s.heapMax && st >= s.stackMin && st <= s.stackMax) {
				synchronized (device) {
					device.setMemory(h, st);
				}
				return;
			}
		} catch (NumberFormatException | NullPointerException e) {
			// refused below
		}
		throw new Refused(400, "INVALID_PARAMETER", s.vmLess ? "no VM on this device"
				: "heap " + s.heapMin + ".." + s.heapMax + ", stack " + s.stackMin + ".." + s.stackMax);
	}

	private Object servlet(HttpExchange ex, String path, byte[] body) throws Refused {
		synchronized (device) {
			StubDevice.App app = device.apps.get(device.settings.vmLess ? SERVLET_VMLESS_ID : SERVLET_ID);
			if (app == null || !(app.running || device.settings.vmLess)) {
				throw new Refused(404, "APPLICATION_NOT_ACTIVE", "service-program servlet is not running");
			}
		}
		if (path.equals("/rxsp/status")) {
			requireMethod(ex, "GET");
			return new LinkedHashMap<String, String>();
		}
		if (!path.equals("/rxsp/get") && !path.equals("/rxsp/set")) {
			throw new Refused(404, "UNKNOWN", "no such endpoint: " + path);
		}
		requireMethod(ex, "POST");
		Map<String, List<String>> form = WebPages.form(new String(body, StandardCharsets.UTF_8));
		if (!stub.getAccessString().equals(WebPages.first(form, "acl"))) {
			throw new Refused(403, "AUTHENTICATION_EXCEPTION", "wrong access string");
		}
		List<Map<String, Object>> answer = new ArrayList<Map<String, Object>>();
		if (path.equals("/rxsp/get")) {
			for (String name : form.getOrDefault("sp", new ArrayList<String>())) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("name", name);
				m.put("value", device.serviceProgram.getOrDefault(name, "00"));
				answer.add(m);
			}
			return answer;
		}
		form.remove("acl");
		for (Map.Entry<String, List<String>> field : form.entrySet()) {
			for (String value : field.getValue()) {
				boolean ok = SP_NAMES.contains(field.getKey()) && value.matches("([0-9A-Fa-f]{2})+");
				if (ok) {
					device.serviceProgram.put(field.getKey(), value);
				}
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("name", field.getKey());
				m.put("success", ok);
				answer.add(m);
			}
		}
		return answer;
	}

	/** Refuses a request with another method than the endpoint's. */
	private static void requireMethod(HttpExchange ex, String method) throws Refused {
		if (!ex.getRequestMethod().equals(method)) {
			throw new Refused(404, "UNKNOWN", "no such endpoint: " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
		}
	}

	private static Map<String, String> error(String status, String message) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("status", status);
		m.put("message", message);
		return m;
	}

	private void send(HttpExchange ex, int code, Object answer) throws IOException {
		byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
