/*
 * Stand-in for a printer's own web pages (login, settings pages), as the tool's Wim*Target and
 * AdminPwdConfTarget classes read and post them. Settings live in device.web under page-qualified
 * keys (auth., tracking., sop., printer., scanner., admin.); the admin account is the device's own.
 */
package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

class WebPages implements HttpHandler {

	private static final Pattern PATH = Pattern.compile("/web/(guest|entry)/([^/]+)(/.*)");
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final String[] AUTH_METHODS = { "RADIO_OFF", "UA_USER_CODE", "UA_LOCAL_AUTHENTICATION", "UA_NT_AUTHENTICATION",
			"UA_RDH_AUTHENTICATION", "UA_LDAP_AUTHENTICATION", "UA_CUSTOM_AUTHENTICATION" };
	private static final int EXCLUSION_HOSTS = 5;
	private static final String[] TRUE_FALSE = { "true", "false" };
	private static final String[] LIMIT_COUNT = { "LIMITCOUNT_OFF", "LIMITCOUNT_PAGE_UNIT", "LIMITCOUNT_JOB_UNIT" };
	/** SOP panel selects: name, then its options (network, boot mode, two panel switches). */
	private static final String[][] SOP = { { "10000000", "Ethernet", "Wi-Fi" }, { "10100015", "bootModeOn", "bootModeOff" },
			{ "10100019", "true", "false" }, { "10200006", "true", "false" } };
	private static final String[] SEND_HISTORY = { "Print", "NotPrint", "NotPrintCannotSend" };

	private final StubDevice device;
	/** Session id (cookie wimsesid) to the session's wimToken; a reboot logs everyone out. */
	private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();

	WebPages(StubDevice device) {
		this.device = device;
		Map<String, String> web = device.web;
		web.putIfAbsent("auth.userAuthenticationMethod", "RADIO_OFF");
		web.putIfAbsent("auth.printerJob", "UA_ALL");
		for (int i = 1; i <= EXCLUSION_HOSTS; i++) {
			web.putIfAbsent("auth.exclusionHostFrom" + i, "0.0.0.0");
			web.putIfAbsent("auth.exclusionHostTo" + i, "0.0.0.0");
		}
		web.putIfAbsent("tracking.limitCountUnitSelection", "LIMITCOUNT_OFF");
		web.putIfAbsent("tracking.limitCountTrack", "false");
		web.putIfAbsent("tracking.limitCountPrintStop", "false");
		for (String[] select : SOP) {
			web.putIfAbsent("sop." + select[0], select[1]);
		}
		web.putIfAbsent("printer.penv_autoerrskipnv", "0");
		web.putIfAbsent("printer.penv_forcestoredprintmodesetting", "0");
		for (String pdl : new String[] { "pcl", "ps", "pdf" }) {
			web.putIfAbsent("printer.penv_edgetoedge" + pdl, "0");
		}
		web.putIfAbsent("scanner.headline", "on");
		web.putIfAbsent("scanner.readTimeSec", "60");
		web.putIfAbsent("scanner.sendHistory", "NotPrintCannotSend");
		for (int i = 2; i <= 4; i++) {
			web.putIfAbsent("admin.user" + i + "Name", "");
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String method = exchange.getRequestMethod();
			String path = exchange.getRequestURI().getPath();
			Matcher m = PATH.matcher(path);
			if ("/".equals(path)) {
				send(exchange, 200, "<html><head><meta http-equiv=\"refresh\" content=\"0; URL=/web/guest/"
						+ device.settings.webLang + "/websys/webArch/mainFrame.cgi\"></head><body></body></html>");
			} else if (!m.matches()) {
				send(exchange, 404, null);
			} else if ("guest".equals(m.group(1))) {
				guest(exchange, method + " " + m.group(3), m.group(2));
			} else {
				String id = cookie(exchange);
				String token = id == null ? null : sessions.get(id);
				if (token == null) {
					send(exchange, 403, null);
				} else {
					entry(exchange, method + " " + m.group(3), token);
				}
			}
		} finally {
			exchange.close();
		}
	}

	private void guest(HttpExchange exchange, String request, String lang) throws IOException {
		switch (request) {
		case "HEAD /websys/webArch/mainFrame.cgi":
		case "GET /websys/webArch/mainFrame.cgi":
			send(exchange, 200, "<html><body><a href=\"authForm.cgi\">login</a></body></html>");
			break;
		case "GET /websys/webArch/authForm.cgi":
			send(exchange, 200, loginForm());
			break;
		case "POST /websys/webArch/login.cgi":
			Map<String, List<String>> form = form(exchange);
			if (!device.checkLogin(decodeBase64(first(form, "userid")), decodeBase64(first(form, "password")))) {
				send(exchange, 200, loginForm());
				break;
			}
			String id = random();
			sessions.put(id, random());
			exchange.getResponseHeaders().add("Set-Cookie", "wimsesid=" + id + "; path=/");
			exchange.getResponseHeaders().add("Location", "/web/entry/" + lang + "/websys/webArch/mainFrame.cgi");
			send(exchange, 302, null);
			break;
		default:
			send(exchange, 404, null);
		}
	}

	private void entry(HttpExchange exchange, String request, String token) throws IOException {
		Map<String, List<String>> form = "POST".equals(exchange.getRequestMethod()) ? form(exchange) : null;
		String page;
		switch (request) {
		case "GET /websys/webArch/mainFrame.cgi":
			page = "<a href=\"../config/getUserAuthenticationManager.cgi\">config</a>";
			break;
		case "POST /websys/config/setUserAuthenticationManager.cgi":
			store(form, "auth.", "userAuthenticationMethod", "printerJob");
			storeAll(form, "auth.", "exclusionHostFrom");
			storeAll(form, "auth.", "exclusionHostTo");
			// fall through: the answer is the page as now set
		case "GET /websys/config/getUserAuthenticationManager.cgi":
			page = authPage(token, web("auth.userAuthenticationMethod"));
			break;
		case "POST /websys/config/throughUserAuthenticationManager.cgi":
			// shows the form of the chosen method, saves nothing
			page = authPage(token, first(form, "userAuthenticationMethod"));
			break;
		case "POST /websys/config/setLimitCountConfig.cgi":
			store(form, "tracking.", "limitCountUnitSelection", "limitCountTrack", "limitCountPrintStop");
			// fall through
		case "GET /websys/config/getLimitCountConfig.cgi":
			page = "<form name=\"form1\" method=\"post\" action=\"setLimitCountConfig.cgi\">" + tokens(token)
					+ select("limitCountUnitSelection", web("tracking.limitCountUnitSelection"), LIMIT_COUNT)
					+ radios("limitCountTrack", web("tracking.limitCountTrack"), TRUE_FALSE)
					+ radios("limitCountPrintStop", web("tracking.limitCountPrintStop"), TRUE_FALSE) + "</form>";
			break;
		case "POST /websys/config/cheetahSettingSet.cgi":
			for (String in : form.getOrDefault("in", new ArrayList<String>())) {
				int dash = in.indexOf('-');
				if (dash > 0 && device.web.containsKey("sop." + in.substring(0, dash))) {
					device.web.put("sop." + in.substring(0, dash), in.substring(dash + 1));
				}
			}
			// fall through
		case "GET /websys/config/cheetahSettingGet.cgi":
			StringBuilder sop = new StringBuilder("<div id=\"wrap\">").append(tokens(token));
			for (String[] select : SOP) {
				sop.append(select(select[0], web("sop." + select[0]), select[1], select[2]));
			}
			page = sop.append("</div>").toString();
			break;
		case "POST /webprinter/config.cgi":
			store(form, "printer.", "penv_autoerrskipnv", "penv_forcestoredprintmodesetting", "penv_edgetoedgepcl",
					"penv_edgetoedgeps", "penv_edgetoedgepdf");
			// fall through
		case "GET /webprinter/config.cgi":
			StringBuilder printer = new StringBuilder("<form name=\"configForm\" method=\"post\" action=\"config.cgi\">")
					.append(tokens(token))
					.append(select("penv_autoerrskipnv", web("printer.penv_autoerrskipnv"), "0", "60", "65535"))
					.append(select("penv_forcestoredprintmodesetting", web("printer.penv_forcestoredprintmodesetting"),
							"0", "1"));
			for (String pdl : new String[] { "pcl", "ps", "pdf" }) {
				printer.append(radios("penv_edgetoedge" + pdl, web("printer.penv_edgetoedge" + pdl), "0", "1"));
			}
			page = printer.append("</form>").toString();
			break;
		case "POST /scanSetting/scanSetting_setBasic.cgi":
			// an unchecked box is not posted
			device.web.put("scanner.headline", form.containsKey("headline") ? first(form, "headline") : "");
			store(form, "scanner.", "readTimeSec", "sendHistory");
			// fall through
		case "GET /scanSetting/scanSetting_getBasic.cgi":
			page = "<form name=\"scnGetBasicForm\" method=\"post\" action=\"scanSetting_setBasic.cgi\">"
					+ tokens(token) + "<input type=\"checkbox\" name=\"headline\" value=\"on\""
					+ ("on".equals(web("scanner.headline")) ? " checked" : "") + ">"
					+ input("text", "readTimeSec", web("scanner.readTimeSec"))
					+ select("sendHistory", web("scanner.sendHistory"), SEND_HISTORY) + "</form>";
			break;
		case "POST /websys/registAdmin/registAdminSetPasswd.cgi":
			// the device's own account is administrator 1
			if ("USER1".equals(first(form, "passwdKind"))) {
				device.setPassword(decodeBase64(first(form, "passwd1")));
			}
			page = adminPage(token);
			break;
		case "POST /websys/registAdmin/registAdminSet.cgi":
			String user1 = first(form, "user1Name");
			if (user1 != null && !user1.isEmpty()) {
				device.settings.admin = user1;
			}
			store(form, "admin.", "user2Name", "user3Name", "user4Name");
			// fall through
		case "GET /websys/registAdmin/registAdminGet.cgi":
			page = adminPage(token);
			break;
		default:
			send(exchange, 404, null);
			return;
		}
		send(exchange, 200, "<html><body>" + page + "</body></html>");
	}

	/** User authentication form showing the given method; printer job and exclusion hosts unless off. */
	private String authPage(String token, String method) {
		StringBuilder page = new StringBuilder("<form name=\"form1\" method=\"post\" action=\"setUserAuthenticationManager.cgi\">")
				.append(tokens(token)).append(radios("userAuthenticationMethod", method, AUTH_METHODS));
		if (!"RADIO_OFF".equals(method)) {
			page.append(select("printerJob", web("auth.printerJob"), "UA_ALL", "UA_EXCLUSION", "UA_EASY"));
			for (int i = 1; i <= EXCLUSION_HOSTS; i++) {
				page.append(input("text", "exclusionHostFrom", web("auth.exclusionHostFrom" + i)))
						.append(input("text", "exclusionHostTo", web("auth.exclusionHostTo" + i)));
			}
		}
		return page.append("</form>").toString();
	}

	private String adminPage(String token) {
		StringBuilder page = new StringBuilder("<form name=\"form1\" method=\"post\" action=\"registAdminSet.cgi\">")
				.append(input("hidden", "wimToken", token)).append(input("hidden", "passwdKind", ""))
				.append(input("hidden", "paramControl", "")).append(input("text", "user1Name", device.getAdmin()));
		for (int i = 2; i <= 4; i++) {
			page.append(input("text", "user" + i + "Name", web("admin.user" + i + "Name")));
		}
		return page.append(input("button", "changePasswd", "change")).append("</form>").toString();
	}

	private String loginForm() {
		return "<html><body><form name=\"form1\" method=\"post\" action=\"login.cgi\">" + input("hidden", "wimToken", random())
				+ input("text", "userid_work", "") + input("hidden", "userid", "") + input("password", "password_work", "")
				+ input("hidden", "password", "") + "</form></body></html>";
	}

	private String web(String key) {
		return device.web.getOrDefault(key, "");
	}

	/** Keeps each named field posted, under prefix + name. */
	private void store(Map<String, List<String>> form, String prefix, String... names) {
		for (String name : names) {
			if (form.containsKey(name)) {
				device.web.put(prefix + name, first(form, name));
			}
		}
	}

	/** Keeps the posted values of a repeated field, under prefix + name + 1, 2, ... */
	private void storeAll(Map<String, List<String>> form, String prefix, String name) {
		List<String> values = form.getOrDefault(name, new ArrayList<String>());
		for (int i = 0; i < values.size() && i < EXCLUSION_HOSTS; i++) {
			device.web.put(prefix + name + (i + 1), values.get(i));
		}
	}

	private static String tokens(String token) {
		return input("hidden", "wimToken", token) + input("hidden", "accessConf", token);
	}

	private static String input(String type, String name, String value) {
		return "<input type=\"" + type + "\" name=\"" + name + "\" value=\"" + value + "\">";
	}

	private static String radios(String name, String value, String... options) {
		StringBuilder html = new StringBuilder();
		for (String option : options) {
			html.append("<input type=\"radio\" name=\"" + name + "\" value=\"" + option + "\""
					+ (option.equals(value) ? " checked" : "") + ">");
		}
		return html.toString();
	}

	private static String select(String name, String value, String... options) {
		StringBuilder html = new StringBuilder("<select name=\"" + name + "\">");
		for (String option : options) {
			html.append("<option value=\"" + option + "\"" + (option.equals(value) ? " selected" : "") + ">" + option
					+ "</option>");
		}
		return html.append("</select>").toString();
	}

	private static String random() {
		return Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
	}

	private static String decodeBase64(String value) {
		return value == null ? null : new String(Base64.getMimeDecoder().decode(value), StandardCharsets.UTF_8);
	}

	private static String cookie(HttpExchange exchange) {
		for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", new ArrayList<String>())) {
			for (String pair : header.split(";")) {
				if (pair.trim().startsWith("wimsesid=")) {
					return pair.trim().substring("wimsesid=".length());
				}
			}
		}
		return null;
	}

	static String first(Map<String, List<String>> form, String name) {
		List<String> values = form.get(name);
		return values == null ? null : values.get(0);
	}

	/** The url-encoded form of a POST body, each name with its values in order. */
	static Map<String, List<String>> form(HttpExchange exchange) throws IOException {
		return form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
	}

	/** A url-encoded form or query string, each name with its values in order. */
	static Map<String, List<String>> form(String text) {
		Map<String, List<String>> form = new LinkedHashMap<String, List<String>>();
		if (text == null) {
			return form;
		}
		for (String pair : text.split("&")) {
			if (!pair.isEmpty()) {
				int eq = pair.indexOf('=');
				String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
				String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
				form.computeIfAbsent(name, k -> new ArrayList<String>()).add(value);
			}
		}
		return form;
	}

	static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
		if (bytes.length > 0) {
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		}
		boolean head = "HEAD".equals(exchange.getRequestMethod());
		exchange.sendResponseHeaders(status, head || bytes.length == 0 ? -1 : bytes.length);
		if (!head && bytes.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		}
	}
}
