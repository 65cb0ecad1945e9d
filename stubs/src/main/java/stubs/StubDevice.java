/*
 * Stand-in for one printer (MFP): not a device, only its state as the tool sees it. It keeps the
 * attributes read from the settings file and what the tool changes: apps, memory settings,
 * service-program values, web-page settings and the admin password.
 */
package stubs;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StubDevice {

	/** One entry of the settings file's "devices" list. */
	public static class Settings {
		public String ip;
		public String admin = "admin";
		public String password = "";
		public String serialNumber = "";
		public String modelCode = "";
		public String deviceCode = "";
		public String deviceType = "MFP";
		public String arch = "ARM";
		public String destination = "";
		public String displayKind = "";
		public String domName = "";
		public String expName = "";
		public String panelType = "PANEL_UNKNOWN";
		public boolean smartPanel;
		public boolean vmLess;
		public String location = "";
		public String cvmVersion = "";
		public int heapMin;
		public int heapMax;
		public int heapSet;
		public int stackMin;
		public int stackMax;
		public int stackSet;
		public String webLang = "cn";
		public List<Map<String, String>> firmware;
	}

	/** One installed app. */
	public static class App {
		public String productId;
		public String version;
		public String name;
		public String type = "XLET";
		public boolean running;
		public boolean autoStart = true;
	}

	public final Settings settings;
	private volatile String password;
	private volatile int heapSet;
	private volatile int stackSet;

	/** Installed apps by product id, in install order. */
	public final Map<String, App> apps = new LinkedHashMap<String, App>();
	/** Service-program values by name, as hex of their bytes. */
	public final Map<String, String> serviceProgram = new ConcurrentHashMap<String, String>();
	/** Web-page settings by field name, as last posted. */
	public final Map<String, String> web = new ConcurrentHashMap<String, String>();

	public StubDevice(Settings settings) {
		this.settings = settings;
		this.password = settings.password == null ? "" : settings.password;
		this.heapSet = settings.heapSet;
		this.stackSet = settings.stackSet;
	}

	public String getIp() {
		return settings.ip;
	}

	public String getAdmin() {
		return settings.admin;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean checkLogin(String user, String pwd) {
		return settings.admin.equals(user) && password.equals(pwd);
	}

	public int getHeapSet() {
		return heapSet;
	}

	public int getStackSet() {
		return stackSet;
	}

	public void setMemory(int heap, int stack) {
		this.heapSet = heap;
		this.stackSet = stack;
	}

	/** The installed app of that product id, or null. */
	public synchronized App getApp(String productId) {
		return apps.get(productId);
	}
}
