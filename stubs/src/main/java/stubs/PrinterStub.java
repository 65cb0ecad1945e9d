/*
 * Stand-in for the printers (MFPs) the tool manages: one or more devices, each listening on port 80
 * of its own loopback address (127.0.0.2, 127.0.0.3, ...), serving the device API that rxop
 * calls (DeviceApi) and the device's web pages (WebPages). The devices' attributes come from a
 * settings file (stubs/printers.json). Start: see the README.
 */
package stubs;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

public class PrinterStub {

	/** The settings file. */
	public static class Settings {
		/** How long a reboot keeps a device away. */
		public int rebootSeconds = 3;
		/** The file whose first line is the service-program access string. */
		public String aclFile = "deploy/resource/rxop/acl.dist";
		public List<StubDevice.Settings> devices = new ArrayList<StubDevice.Settings>();
	}

	private final Settings settings;
	private final String accessString;
	private final Map<String, StubDevice> devices = new LinkedHashMap<String, StubDevice>();
	private final Map<String, HttpServer> servers = new LinkedHashMap<String, HttpServer>();

	public PrinterStub(Settings settings) throws IOException {
		this.settings = settings;
		this.accessString = Files.readAllLines(Paths.get(settings.aclFile), StandardCharsets.UTF_8).get(0).trim();
		for (StubDevice.Settings ds : settings.devices) {
			devices.put(ds.ip, new StubDevice(ds));
		}
	}

	public static Settings readSettings(String path) throws IOException {
		try (Reader reader = new FileReader(path, StandardCharsets.UTF_8)) {
			return new Gson().fromJson(reader, Settings.class);
		}
	}

	/** Starts every device's server. */
	public synchronized void start() throws IOException {
		for (StubDevice device : devices.values()) {
			listen(device);
		}
	}

	public StubDevice getDevice(String ip) {
		return devices.get(ip);
	}

	public String getAccessString() {
		return accessString;
	}

	private synchronized void listen(StubDevice device) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(device.getIp(), 80), 50);
		DeviceApi api = new DeviceApi(this, device);
		server.createContext("/rxop/", api);
		server.createContext("/rxfw/", api);
		server.createContext("/rxsp/", api);
		server.createContext("/", new WebPages(device));
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		servers.put(device.getIp(), server);
	}

	/**
	 * Takes the device away for the settings' rebootSeconds, then brings it back with its state
	 * kept. Called once the reboot request has been answered.
	 */
	void reboot(final StubDevice device) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(200);
					synchronized (PrinterStub.this) {
						HttpServer server = servers.remove(device.getIp());
						if (server == null) {
							return; // already rebooting
						}
						server.stop(0);
					}
					Thread.sleep(settings.rebootSeconds * 1000L);
					synchronized (device) {
						for (StubDevice.App app : device.apps.values()) {
							app.running = app.autoStart && !device.settings.vmLess;
						}
					}
					listen(device);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, "reboot-" + device.getIp()).start();
	}

	public static void main(String[] args) throws IOException {
		String path = args.length > 0 ? args[0] : "stubs/printers.json";
		PrinterStub stub = new PrinterStub(readSettings(path));
		stub.start();
		for (StubDevice device : stub.devices.values()) {
			System.out.println("device " + device.getIp() + ":80 up");
		}
	}
}
