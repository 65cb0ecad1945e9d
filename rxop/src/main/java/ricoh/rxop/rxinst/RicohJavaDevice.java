/*
 * Drives one device's Java platform through JSON requests under /rxop/ at the device's address.
 * Every request goes through call, which builds a client with the stored account and read timeout,
 * sets the retry handler it is given, and turns a status of 300 or more into an RxopException
 * carrying the status named in the JSON error body. The device attributes are fetched once, when
 * CreateDevice runs, and cached for all getters. updateMemorySettings and reboot clear that cache
 * so the next getter fetches it again. reboot polls the device, first until it stops answering and
 * then until it answers again.
 */
package ricoh.rxop.rxinst;

import java.io.IOException;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpMethodRetryHandler;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.FileRequestEntity;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.commons.httpclient.util.URIUtil;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ricoh.rxop.rxcommon.DevArch;
import ricoh.rxop.rxcommon.DevType;
import ricoh.rxop.rxcommon.DeviceClient;
import ricoh.rxop.rxcommon.PanelType;
import ricoh.rxop.rxcommon.RxopException;
import ricoh.rxop.rxcommon.StatusCode;

/**
 * One device's Java platform, reached over HTTP at /rxop/ with the device's admin account: its
 * attributes, its apps (install, uninstall, start, stop, auto-start), its memory settings and
 * reboot.
 */
public class RicohJavaDevice {

	static boolean flowFlag = false;
	static boolean controlFlag = false;
	static boolean branchFlag = false;
	static boolean alternateFlow = false;

	/**
	 * Static and volatile, so one setting switches the scheme for every instance, including
	 * devices already created, from their next url call on.
	 */
	private static volatile boolean useHttps = false;

	/**
	 * Five minutes (300000 ms), passed to DeviceClient.create for every request this class sends.
	 */
	private static final int READ_TIMEOUT = 5 * 60 * 1000;
	/**
	 * reboot waits up to 60000 ms for the device to go down, then up to 600000 ms for it to answer
	 * again.
	 */
	private static final long REBOOT_DOWN_WAIT = 60 * 1000;
	private static final long REBOOT_UP_WAIT = 10 * 60 * 1000;

	private final String ip;
	private final String user;
	private final String password;
	private final boolean logging;
	private final DeviceLogger deviceLogger;
	/**
	 * call reads this field at each request, so a handler set later applies only to requests sent
	 * after that.
	 */
	private RetryHandler retryHandler = new RetryHandler();
	private boolean rebootBoth = false;
	/**
	 * Cached JSON of GET /rxop/device; null means not yet fetched or cleared after a change.
	 */
	private JsonObject attributes;

	private RicohJavaDevice(String ip, String user, String password, Logger logger, Level level) {
		this.ip = ip;
		this.user = user;
		// A null password is stored as the empty string.
		this.password = password == null ? "" : password;
		this.logging = logger != null;
		// Without a caller's logger, one is named after this class's name, a dot and the ip, so
		// each device logs under its own name.
		if (logger == null) {
			logger = Logger.getLogger(RicohJavaDevice.class.getName() + "." + ip);
		}
		this.deviceLogger = new DeviceLogger(this, logger);
		// A null level leaves the logger's own level as it is.
		if (level != null) {
			deviceLogger.setLogLevel(level);
		}
	}

	/**
	 * Connects to the device and reads its attributes. Fails when the device does not answer or
	 * refuses the account. With a logger given, the device's messages are logged to it.
	 */
	public static RicohJavaDevice CreateDevice(String ip, String vendor, String user, String password,
			Logger logger, Level level) throws RxopException {
		RicohJavaDevice device = new RicohJavaDevice(ip, user, password, logger, level);
		// Fetching here also fills the cache that every attribute getter reads.
		device.attributes();
		return device;
	}

	public static void setUseHttps(boolean use) {
		useHttps = use;
	}

	/** The text of a message; messages are not translated. */
	static String getMessage(String key) {
		return key;
	}

	public String getIP() {
		return ip;
	}

	boolean isLogging() {
		return logging;
	}

	/** Called with each message DeviceLogger logs; its logger already holds them, so none is kept. */
	void recordMessage(String message) {
	}

	public RetryHandler getCommunicationRetryHandler() {
		return retryHandler;
	}

	/** The handler that decides whether a failed request to the device is sent again. */
	public void setCommunicationRetryHandler(RetryHandler retryHandler) {
		this.retryHandler = retryHandler;
	}

	// ---- attributes ----

	private synchronized JsonObject attributes() throws RxopException {
		// Synchronized with the null check, so only the first call, or the first after the cache
		// is cleared, sends the GET.
		if (attributes == null) {
			attributes = call(new GetMethod(url("/rxop/device")), retryHandler).getAsJsonObject();
		}
		return attributes;
	}

	private String attribute(String name) throws RxopException {
		JsonElement value = attributes().get(name);
		// A missing key or a JSON null both give the empty string, never null.
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}

	public String getSerialNumber() throws RxopException {
		return attribute("serialNumber");
	}

	public String getModelCode() throws RxopException {
		return attribute("modelCode");
	}

	public DevArch getArchType() throws RxopException {
		String arch = attribute("arch");
		// Exact, case-sensitive match on the enum constant's name; any other text, including the
		// empty string from a missing key, gives UNKNOWN.
		for (DevArch value : DevArch.values()) {
			if (value.name().equals(arch)) {
				return value;
			}
		}
		return DevArch.UNKNOWN;
	}

	public String getDestination() throws RxopException {
		return attribute("destination");
	}

	public String getDeviceCode() throws RxopException {
		return attribute("deviceCode");
	}

	public DevType getDeviceType() throws RxopException {
		// Only the exact text "LP" gives LP; any other value, missing included, is taken as MFP.
		return DevType.LP.name().equals(attribute("deviceType")) ? DevType.LP : DevType.MFP;
	}

	public String getDisplayKind() throws RxopException {
		return attribute("displayKind");
	}

	public String getDOMDeviceName() throws RxopException {
		return attribute("domName");
	}

	public String getEXPDeviceName() throws RxopException {
		return attribute("expName");
	}

	public PanelType getPanelType() throws RxopException {
		return PanelType.getPanelType(attribute("panelType"));
	}

	public boolean usingSmartPanel() throws RxopException {
		// parseBoolean is true only for "true" in any case; "", "1" or "yes" give false.
		return Boolean.parseBoolean(attribute("smartPanel"));
	}

	public boolean isUseVMlessApi() throws RxopException {
		return Boolean.parseBoolean(attribute("vmLess"));
	}

	public String getLocation() throws RxopException {
		return attribute("location");
	}

	public String getCVMFullversion() throws RxopException {
		return attribute("cvmVersion");
	}

	public String getHeapSizeSet() throws RxopException {
		return attribute("heapSet");
	}

	public String getHeapSizeMin() throws RxopException {
		return attribute("heapMin");
	}

	public String getHeapSizeMax() throws RxopException {
		return attribute("heapMax");
	}

	public String getStackSizeSet() throws RxopException {
		return attribute("stackSet");
	}

	public String getStackSizeMin() throws RxopException {
		return attribute("stackMin");
	}

	public String getStackSizeMax() throws RxopException {
		return attribute("stackMax");
	}

	// ---- apps ----

	public RicohJavaDeviceApp[] getAppInfo() throws RxopException {
		// The answer must be a JSON array of objects, each with productId, version, name and type.
		JsonArray list = call(new GetMethod(url("/rxop/apps")), retryHandler).getAsJsonArray();
		RicohJavaDeviceApp[] apps = new RicohJavaDeviceApp[list.size()];
		for (int i = 0; i < apps.length; i++) {
			JsonObject app = list.get(i).getAsJsonObject();
			// The type goes through fromString, so an unknown type text becomes XLET.
			apps[i] = new RicohJavaDeviceApp(app.get("productId").getAsString(), app.get("version").getAsString(),
					app.get("name").getAsString(), RicohJavaDeviceAppType.fromString(app.get("type").getAsString()));
		}
		return apps;
	}

	/** Installs the package and starts its app. */
	public void install(AppZipFile azf) throws RxopException {
		install(azf, true);
	}

	/** Installs the package; its app is started only when start is true. */
	public void install(AppZipFile azf, boolean start) throws RxopException {
		install(azf, start, null);
	}

	/** Installs the package on a thread of its own, so the caller can bound the wait. */
	public rxOperation installOp(final AppZipFile azf) {
		// rxOperation starts its thread in its constructor, so the install is already running when
		// installOp returns; a failure is kept in the operation instead of being thrown to the
		// caller.
		return new rxOperation(new rxOperation.Task() {
			@Override
			public void run(rxOperation op) throws Exception {
				install(azf, true, op);
			}
		});
	}

	private void install(AppZipFile azf, boolean start, rxOperation op) throws RxopException {
		deviceLogger.logInfo("install " + azf.getProductID() + " " + azf.getVersion());
		// start is sent as the query text "true" or "false"; the package file is the request body,
		// typed application/zip.
		PostMethod post = new PostMethod(url("/rxop/apps?start=" + start));
		post.setRequestEntity(new FileRequestEntity(azf.getFile(), "application/zip"));
		// Handing the request to the operation before it is sent lets kill() abort the upload in
		// progress.
		if (op != null) {
			op.setMethod(post);
		}
		call(post, retryHandler);
	}

	public void uninstall(String productId) throws RxopException {
		deviceLogger.logInfo("uninstall " + productId);
		// The product id is percent-encoded by encode before it is put into the path.
		call(new DeleteMethod(url("/rxop/apps/" + encode(productId))), retryHandler);
	}

	public void startApplication(String productId) throws RxopException {
		call(new PostMethod(url("/rxop/apps/" + encode(productId) + "/start")), retryHandler);
	}

	public void stopApplication(String productId) throws RxopException {
		call(new PostMethod(url("/rxop/apps/" + encode(productId) + "/stop")), retryHandler);
	}

	public void setApplicationAutoStart(String productId, boolean on) throws RxopException {
		call(new PostMethod(url("/rxop/apps/" + encode(productId) + "/autostart?on=" + on)), retryHandler);
	}

	// ---- memory and reboot ----

	/** Sets the Java heap and stack sizes the device uses from its next reboot. */
	public synchronized void updateMemorySettings(String heap, String stack) throws RxopException {
		call(new PostMethod(url("/rxop/memory?heap=" + encode(heap) + "&stack=" + encode(stack))), retryHandler);
		// Cleared only after the call succeeds, since the cached heapSet and stackSet values may
		// no longer match; a failed call throws before this line.
		attributes = null;
	}

	public void setRebootBoth(boolean both) {
		this.rebootBoth = both;
	}

	/**
	 * Reboots the device and returns once it answers again. Fails when it does not come back
	 * within ten minutes.
	 */
	public synchronized void reboot() throws RxopException {
		deviceLogger.logInfo("reboot");
		call(new PostMethod(url("/rxop/reboot?both=" + rebootBoth)), retryHandler);
		// Cleared so the first getter after reboot reads the device afresh.
		attributes = null;
		// Probes use zero retries, so a down device fails each probe at once instead of going
		// through retryHandler's retries.
		HttpMethodRetryHandler once = new DefaultHttpMethodRetryHandler(0, false);
		long start = System.currentTimeMillis();
		// First phase: keep probing while the device still answers, for at most 60 s; if it never
		// stops answering, the second phase sees it answering and returns at once.
		while (System.currentTimeMillis() - start < REBOOT_DOWN_WAIT && answers(once)) {
			pause();
		}
		start = System.currentTimeMillis();
		// Second phase: probe about once a second plus the probe's own time, and give up with
		// DEVICE_NOT_REACHABLE after 600000 ms without an answer.
		while (!answers(once)) {
			if (System.currentTimeMillis() - start > REBOOT_UP_WAIT) {
				throw new RxopException(StatusCode.DEVICE_NOT_REACHABLE, ip, "no answer after reboot", null);
			}
			pause();
		}
	}

	private boolean answers(HttpMethodRetryHandler handler) {
		try {
			call(new GetMethod(url("/rxop/device")), handler);
			return true;
		} catch (RxopException e) {
			return false;
		}
	}

	private static void pause() {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			// Restores the interrupt flag rather than dropping it, so the caller can still see the
			// interruption.
			Thread.currentThread().interrupt();
		}
	}

	// ---- HTTP ----

	private String url(String path) {
		return (useHttps ? "https://" : "http://") + ip + path;
	}

	private static String encode(String s) throws RxopException {
		try {
			// null is encoded as the empty string; characters not allowed in a query are
			// percent-escaped, for example a space becomes %20.
			return URIUtil.encodeWithinQuery(s == null ? "" : s);
		} catch (IOException e) {
			throw new RxopException(StatusCode.INVALID_PARAMETER, null, s, e);
		}
	}

	/**
	 * Sends the request and returns the answer's JSON. A refusal becomes an RxopException with
	 * the status the device names, no answer one with DEVICE_NOT_REACHABLE.
	 */
	private JsonElement call(HttpMethodBase method, HttpMethodRetryHandler handler) throws RxopException {
		// A new client is made for each request, carrying the account and the five-minute timeout.
		HttpClient client = DeviceClient.create(user, password, READ_TIMEOUT);
		// The handler is set per request so reboot probes can use their no-retry handler while
		// other calls use retryHandler.
		method.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, handler);
		try {
			int status = client.executeMethod(method);
			// The body is read before the status is checked because an error answer carries its
			// status name and message in JSON.
			String body = method.getResponseBodyAsString();
			if (status >= 300) {
				// Defaults: 401 gives AUTHENTICATION_EXCEPTION, anything else UNKNOWN, with the
				// status line as the message; a JSON body replaces them key by key, so a body with
				// "status" but no "message" changes the code and keeps the status line.
				StatusCode code = status == 401 ? StatusCode.AUTHENTICATION_EXCEPTION : StatusCode.UNKNOWN;
				String message = method.getStatusLine().toString();
				try {
					JsonObject error = JsonParser.parseString(body).getAsJsonObject();
					code = StatusCode.fromName(error.get("status").getAsString());
					message = error.get("message").getAsString();
				} catch (RuntimeException e) {
				}
				deviceLogger.logError(method.getName() + " " + method.getPath() + ": " + code + " " + message);
				throw new RxopException(code, ip, message, null);
			}
			// A null or empty success body becomes an empty JsonObject, so callers that call
			// getAsJsonObject still get an object.
			return body == null || body.isEmpty() ? new JsonObject() : JsonParser.parseString(body);
		} catch (IOException e) {
			deviceLogger.logError(method.getName() + " " + method.getPath() + ": " + e);
			throw new RxopException(StatusCode.DEVICE_NOT_REACHABLE, ip, e.toString(), e);
		} catch (RuntimeException e) {
			throw new RxopException(StatusCode.UNKNOWN, ip, e.toString(), e);
		} finally {
			// Runs on every path, success or failure, so the connection is always released.
			method.releaseConnection();
		}
	}
}
