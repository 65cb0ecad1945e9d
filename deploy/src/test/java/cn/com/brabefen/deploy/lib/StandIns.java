package cn.com.brabefen.deploy.lib;

import static org.junit.Assert.assertTrue;

import cn.com.brabefen.deploy.lib.action.DPActionType;
import cn.com.brabefen.deploy.lib.control.DeployManager;
import cn.com.brabefen.deploy.lib.control.DeployMetaData;
import cn.com.brabefen.deploy.lib.model.RDeviceInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.PrinterStub;
import stubs.StubDevice;

/**
 * The printer stand-in (stubs/printers.json), started once for the test run, and the steps the
 * screens take to run a job on the devices selected in the table.
 */
public final class StandIns {

	private static PrinterStub printers;

	private StandIns() {
	}

	public static synchronized PrinterStub printers() throws Exception {
		if (printers == null) {
			PrinterStub.Settings settings = PrinterStub.readSettings("../stubs/printers.json");
			settings.aclFile = "resource/rxop/acl.dist";
			printers = new PrinterStub(settings);
			printers.start();
			DeployMetaData.getInstance().init();
		}
		return printers;
	}

	public static StubDevice printer(String ip) throws Exception {
		return printers().getDevice(ip);
	}

	/** A device in the list, selected, as the table holds it. */
	public static RDeviceInfo select(String ip, String password) throws Exception {
		RDeviceInfo device = RDeviceInfo.build(ip, "admin", password);
		DeployMetaData.getInstance().getAllDevices().remove(device);
		DeployMetaData.getInstance().addDevices(new java.util.ArrayList<RDeviceInfo>(Arrays.asList(device)));
		device.setSelected(true);
		return device;
	}

	/** Runs the job on the selected devices, waits until every task has ended, clears the selection. */
	public static void run(DPActionType type) throws Exception {
		assertTrue(DeployManager.getInstance().doInThreadPool(type));
		ThreadPoolExecutor executor = DeployManager.getInstance().executor;
		executor.shutdown();
		assertTrue(executor.awaitTermination(20, TimeUnit.MINUTES));
		DeployMetaData.getInstance().clearSelectSet();
	}

	/** An app package as the tool takes it. */
	public static File appPackage(File dir, String productId, String version, String name) throws Exception {
		File zip = new File(dir, name + "-" + version + ".zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("app.properties"));
			out.write(("productId=" + productId + "\nversion=" + version + "\nname=" + name + "\n").getBytes("UTF-8"));
		}
		return zip;
	}

	/** Puts an app on the stand-in device as if it had been installed before. */
	public static void installed(StubDevice printer, String productId, boolean running, boolean autoStart) {
		synchronized (printer) {
			StubDevice.App app = new StubDevice.App();
			app.productId = productId;
			app.version = "0.9";
			app.name = "app" + productId;
			app.running = running;
			app.autoStart = autoStart;
			printer.apps.put(productId, app);
		}
	}
}
