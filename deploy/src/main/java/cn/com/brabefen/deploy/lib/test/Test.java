/*
 * Manual driver for trying deployment steps against devices. main only builds one device from the
 * given or default address with the admin account and prints what it reads back. Each other static
 * method drives one scenario: a configuration target, an action, a reboot, a metadata-driven
 * install run, or how the shared device set treats near-duplicate entries, and runs only when
 * called from main.
 */
package cn.com.brabefen.deploy.lib.test;

import cn.com.brabefen.deploy.lib.action.DPActionType;
import cn.com.brabefen.deploy.lib.action.ObtainDeviceInfoAction;
import cn.com.brabefen.deploy.lib.action.RebootAction;
import cn.com.brabefen.deploy.lib.action.SPConfAction;
import cn.com.brabefen.deploy.lib.control.DeployManager;
import cn.com.brabefen.deploy.lib.control.DeployMetaData;
import cn.com.brabefen.deploy.lib.model.AdminPwdConfTarget;
import cn.com.brabefen.deploy.lib.model.InstallTarget;
import cn.com.brabefen.deploy.lib.model.RDeviceInfo;
import cn.com.brabefen.deploy.lib.model.UninstallTarget;
import cn.com.brabefen.deploy.lib.model.WimAuthConfTarget;
import cn.com.brabefen.deploy.lib.model.WimPrintBasicConfTarget;
import cn.com.brabefen.deploy.lib.model.WimScannerBasicConfTarget;
import cn.com.brabefen.deploy.lib.model.WimSopPanelConfTarget;
import cn.com.brabefen.deploy.lib.util.DeployException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import ricoh.rxop.rxcommon.RxopException;
import ricoh.rxop.rxinst.RicohJavaDevice;

public class Test {

	public static void main(String[] args) throws DeployException {
		// Logs in with an empty password to the device the first argument names.
		getDevice(args.length > 0 ? args[0] : "10.10.10.38", "admin", "");
	}

	/**
	 * Fills the device through its device handle; an RxopException is only printed, so the device
	 * is returned even when the update failed partway.
	 */
	private static RDeviceInfo getDevice(String ip, String admin, String pwd) throws DeployException {
		RDeviceInfo device = RDeviceInfo.build(ip, admin, pwd);

		try {
			RicohJavaDevice rDevice = device.getRicohJavaDevice();
			device.updateAllFromDevice(rDevice);
			System.out.println(ip + " =" + device.toString());
		} catch (RxopException e) {
			e.printStackTrace();
		}

		return device;
	}

	/**
	 * Device info is obtained before SPConfAction runs, so that action works on a populated
	 * device.
	 */
	private static void testSPSetting(String ip, String admin, String pwd) throws DeployException {

		RDeviceInfo device = RDeviceInfo.build(ip, admin, pwd);

		ObtainDeviceInfoAction obtainAction = new ObtainDeviceInfoAction(device);
		obtainAction.action();

		System.out.println(device.toString());

		SPConfAction spConfAction = new SPConfAction(device, true);
		spConfAction.action();
	}

	private static void testPrintBasicConf(String ip) throws DeployException {
		RDeviceInfo device = RDeviceInfo.build(ip, "admin", "");
		WimPrintBasicConfTarget target = new WimPrintBasicConfTarget();

		target.conf(device);
	}

	/**
	 * Logs in with oldPass and lets the target change the password to newPass.
	 */
	private static void testAdminPwdConf(String ip, String oldPass, String newPass) throws DeployException {
		RDeviceInfo device = RDeviceInfo.build(ip, "admin", oldPass);
		AdminPwdConfTarget target = new AdminPwdConfTarget(newPass);

		target.conf(device);
	}

	/**
	 * Prints the elapsed time once per second for 150 rounds, about two and a half minutes;
	 * interrupts are ignored so the loop keeps going.
	 */
	private static void testTime() {
		long start = System.currentTimeMillis();

		int i = 0;
		while (i < 150) {
			++i;
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {

			}

			long t1 = System.currentTimeMillis();
			System.out.println(format(t1 - start));
		}
	}

	/**
	 * Splits milliseconds into hours, minutes and seconds by repeated division; e.g. 3723500 ms
	 * gives 3 s, 2 min, 1 h and prints 01:02:03.
	 */
	private static String format(long elapsed) {
		int milli = (int) (elapsed % 1000);
		elapsed = elapsed / 1000;
		int second = (int) (elapsed % 60);
		elapsed = elapsed / 60;
		int minute = (int) (elapsed % 60);
		elapsed = elapsed / 60;
		int hour = (int) (elapsed % 60);

		return String.format("%02d:%02d:%02d", hour, minute, second);
	}

	private static void testSOPPanelConf(String ip) throws DeployException {
		RDeviceInfo device = RDeviceInfo.build(ip, "admin", "");
		WimSopPanelConfTarget target = new WimSopPanelConfTarget();

		target.conf(device);
	}

	/**
	 * Exercises only the undo step of the auth configuration.
	 */
	private static void testWimAuthConf() throws DeployException {
		RDeviceInfo device = RDeviceInfo.build("172.25.73.109", "admin", "");
		WimAuthConfTarget target = new WimAuthConfTarget(device);
		target.antiConf(device);
	}

	/**
	 * Initialises the shared metadata singleton, lists the apps and device types it knows, selects
	 * every device and queues three install packages before handing the action type to the thread
	 * pool.
	 */
	private static void testDeploy(DPActionType actionType) throws DeployException {
		DeployMetaData.getInstance().init();
		DeployMetaData.getInstance().setServerIP("172.25.73.129");

		System.out.println("----------------------测试：支持的App列表-----------------------------------");
		ArrayList<UninstallTarget> uninstalls = DeployMetaData.getInstance().getUninstalls();
		for (UninstallTarget uninstall : uninstalls) {
			System.out.println("" + uninstall.getProductId() + " : " + uninstall.getName());
		}

		System.out.println("----------------------测试：支持的机种列表-----------------------------------");
		Set<String> mfps = DeployMetaData.getInstance().getMFPTypes();
		for (String mfp : mfps) {
			System.out.println("" + mfp);
		}

		// 将所有设备选中
		TreeSet<RDeviceInfo> deviceSet = DeployMetaData.getInstance().getAllDevices();
		for (RDeviceInfo device : deviceSet) {
			device.setSelected(true);
		}

		String dir = "F:\\Release\\20180319\\Vendor\\示例厂商\\objects\\";
		InstallTarget authTar = new InstallTarget(dir + "YZYAuth_prod_v1.1.5.zip");
		InstallTarget launcherTar = new InstallTarget(dir + "YZYLauncher_prod_v1.1.5.zip");
		InstallTarget appTar = new InstallTarget(dir + "YZYApp_prod_v1.1.5.zip");

		DeployMetaData.getInstance().addInstall(authTar);
		DeployMetaData.getInstance().addInstall(launcherTar);
		DeployMetaData.getInstance().addInstall(appTar);

		// Runs after every device is selected and all three installs are added.
		DeployManager.getInstance().doInThreadPool(actionType);
	}

	/**
	 * Checks how the metadata device set, a TreeSet, treats devices that share an IP but differ in
	 * admin; what is kept follows RDeviceInfo's ordering.
	 */
	private static void testHashSet() throws DeployException {
		RDeviceInfo device1 = RDeviceInfo.build("172.25.73.94", "admin", "");
		RDeviceInfo device2 = RDeviceInfo.build("172.25.73.162", "admin", "");
		RDeviceInfo device3 = RDeviceInfo.build("172.25.73.96", "admin", "");
		// Written with zero-padded octets, so the listing shows whether the set treats this as a
		// separate device from its plain spelling.
		RDeviceInfo device4 = RDeviceInfo.build("172.025.073.109", "admin", "");

		TreeSet<RDeviceInfo> devices = DeployMetaData.getInstance().getAllDevices();
		devices.add(device1);
		devices.add(device2);
		devices.add(device3);
		devices.add(device4);

		Iterator<RDeviceInfo> it = devices.iterator();

		while (it.hasNext()) {
			RDeviceInfo device = it.next();
			System.out.println(device.getIp() + " --- " + device.getAdmin());
		}

		System.out.println("-----------------------------------------");

		// Same IPs with new admin names; the second listing shows whether these join the set or
		// are rejected as equal to existing entries.
		RDeviceInfo device5 = RDeviceInfo.build("172.25.73.94", "admin1", "");
		RDeviceInfo device6 = RDeviceInfo.build("172.25.73.162", "admin2", "");
		RDeviceInfo device7 = RDeviceInfo.build("172.25.73.96", "admin3", "");
		RDeviceInfo device8 = RDeviceInfo.build("172.025.073.109", "admin4", "");

		devices.add(device5);
		devices.add(device6);
		devices.add(device7);
		devices.add(device8);

		it = devices.iterator();

		while (it.hasNext()) {
			RDeviceInfo device = it.next();
			System.out.println(device.getIp() + " --- " + device.getAdmin());
		}

		System.out.println("-----------------------------------------");
		// device3 is changed after insertion; the third listing shows whether the set holds that
		// same object and reflects the change.
		device3.setAdmin("admin1232432542356");
		device3.setPassword("r43tq34y5qy");

		it = devices.iterator();
		while (it.hasNext()) {
			RDeviceInfo device = it.next();
			System.out.println(device.getIp() + " --- " + device.getAdmin() + " --- " + device.getPassword());
		}
	}

	/**
	 * Applies the scanner settings and then reverses them on the same target instance.
	 */
	private static void testScannerSetting(String ip) throws DeployException {
		RDeviceInfo device = RDeviceInfo.build(ip, "admin", "");
		WimScannerBasicConfTarget target = new WimScannerBasicConfTarget();
		target.conf(device);
		System.out.println("=====================");
		target.antiConf(device);
	}

	/**
	 * Builds a device with the admin account and runs a reboot action on it.
	 */
	private static void testRebootMFP(String ip) throws DeployException {
		RDeviceInfo device = RDeviceInfo.build(ip, "admin", "");
		RebootAction reboot = new RebootAction(device);

		reboot.action();
	}
}
