/*
 * Covers the jobs that work through the device's web settings and the registration server. These
 * are CONFIG and RECOVER of web settings, DEPLOY and UNDEPLOY as combined steps, the admin
 * password change and device registration. The server IP list is replaced for the whole class in
 * setServerIPs and restored in restoreServerIPs. Results are read from the stub device's web map,
 * its app and service-program maps, the database and the per-device log file.
 */
package cn.com.brabefen.deploy.lib;

import static cn.com.brabefen.deploy.lib.StandIns.*;
import static org.junit.Assert.*;

import cn.com.brabefen.deploy.lib.action.DPActionParam;
import cn.com.brabefen.deploy.lib.action.DPActionType;
import cn.com.brabefen.deploy.lib.control.DeployMetaData;
import cn.com.brabefen.deploy.lib.db.RDeviceDAO;
import cn.com.brabefen.deploy.lib.model.DeployState;
import cn.com.brabefen.deploy.lib.model.InstallTarget;
import cn.com.brabefen.deploy.lib.model.RDeviceInfo;
import cn.com.brabefen.deploy.lib.util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.RegistrationServerStub;
import stubs.StubDevice;

/**
 * The jobs that go through the device's web pages (WIM settings, admin password) and the
 * registration server, against the stand-ins.
 */
public class WimJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The list as it was before the class ran, written back after the last test.
	 */
	private static ArrayList<String> serverIPs;

	@BeforeClass
	public static void setServerIPs() throws Exception {
		// Starts the stubs and loads DeployMetaData before the list is read, so the saved copy is
		// the loaded one.
		printers();
		serverIPs = new ArrayList<String>(DeployMetaData.getInstance().getServerIPList());
		// The two addresses are given out of order. The list comes back sorted, so .10 fills the
		// first exclusion slot in configAndRecoverWebSettings.
		DeployMetaData.getInstance().setServerIPList(Arrays.asList("192.0.2.20", "192.0.2.10"));
	}

	@AfterClass
	public static void restoreServerIPs() {
		DeployMetaData.getInstance().setServerIPList(serverIPs);
	}

	/**
	 * One helper checks both directions. "On" means custom authentication with per-job count
	 * limits and tracking. "Off" means all three are switched off.
	 */
	private static void assertAuthAndTracking(StubDevice printer, boolean on) {
		assertEquals(on ? "UA_CUSTOM_AUTHENTICATION" : "RADIO_OFF", printer.web.get("auth.userAuthenticationMethod"));
		assertEquals(on ? "LIMITCOUNT_JOB_UNIT" : "LIMITCOUNT_OFF", printer.web.get("tracking.limitCountUnitSelection"));
		assertEquals(String.valueOf(on), printer.web.get("tracking.limitCountTrack"));
	}

	@Test
	public void configAndRecoverWebSettings() throws Exception {
		StubDevice printer = printer("127.0.0.2");
		// Only the web-settings flag is on.
		DPActionParam wimOnly = new DPActionParam().setJvmConf(false).setSPConf(false).setUPConf(true);
		RDeviceInfo device = select("127.0.0.2", "");
		DPActionType.CONFIG.setActionParam(wimOnly);
		run(DPActionType.CONFIG);
		assertEquals(DeployState.SUCCESS, device.getLog().getDpState());
		assertAuthAndTracking(printer, true);
		// The sorted server list fills the exclusion ranges in order: .10 starts the first range
		// and .20 ends the second.
		assertEquals("192.0.2.10", printer.web.get("auth.exclusionHostFrom1"));
		assertEquals("192.0.2.20", printer.web.get("auth.exclusionHostTo2"));
		assertEquals("65535", printer.web.get("printer.penv_autoerrskipnv"));
		assertEquals("1", printer.web.get("printer.penv_edgetoedgeps"));
		// The device log is expected to hold a tab-separated line for this web step, ending with
		// its state.
		assertTrue(LogUtil.readLogFile("127.0.0.2").contains("打印特性-基本设置\t\t" + DeployState.SUCCESS));
		assertEquals("NotPrint", printer.web.get("scanner.sendHistory"));
		assertEquals("bootModeOff", printer.web.get("sop.10100015"));

		device = select("127.0.0.2", "");
		DPActionType.RECOVER.setActionParam(wimOnly);
		run(DPActionType.RECOVER);
		assertEquals(DeployState.SUCCESS, device.getLog().getDpState());
		assertAuthAndTracking(printer, false);
	}

	@Test
	public void deployAndUndeploy() throws Exception {
		StubDevice printer = printer("127.0.0.2");
		synchronized (printer) {
			printer.apps.clear();
		}
		// The memory values start at 32 and 512. After DEPLOY the test expects heap 64 and stack
		// 1024.
		printer.setMemory(32, 512);
		DeployMetaData.getInstance().clearInstalls();
		DeployMetaData.getInstance().addInstall(
				new InstallTarget(appPackage(tmp.getRoot(), "33900001", "1.0", "demoApp1").getPath()));
		RDeviceInfo device = select("127.0.0.2", "");
		// DEPLOY gets a default parameter. It is expected to install the queued package and also
		// apply the service-program and web settings.
		DPActionType.DEPLOY.setActionParam(new DPActionParam());
		run(DPActionType.DEPLOY);
		assertEquals(DeployState.SUCCESS, device.getLog().getDpState());
		assertNotNull(printer.getApp("33900001"));
		assertEquals(64, printer.getHeapSet());
		assertEquals(1024, printer.getStackSet());
		assertEquals("01", printer.serviceProgram.get("COUNTER_UP_TIMING"));
		assertAuthAndTracking(printer, true);

		device = select("127.0.0.2", "");
		// UNDEPLOY runs without setting a parameter here and is expected to undo the install and
		// both kinds of settings.
		run(DPActionType.UNDEPLOY);
		assertEquals(DeployState.SUCCESS, device.getLog().getDpState());
		assertNull(printer.getApp("33900001"));
		assertEquals("00", printer.serviceProgram.get("COUNTER_UP_TIMING"));
		assertAuthAndTracking(printer, false);
	}

	@Test
	public void changeAdminPassword() throws Exception {
		StubDevice printer = printer("127.0.0.5");
		RDeviceInfo device = select("127.0.0.5", "");
		// A second device with a wrong password runs in the same job and fails with 60002, while
		// the first succeeds.
		RDeviceInfo wrong = select("127.0.0.3", "bad");
		try {
			// The new password is passed as a key-value parameter on the enum constant.
			DPActionType.ADMIN_PWD.setkvParam(DPActionType.KEY_ADMIN_PWD, "n3w-pass");
			run(DPActionType.ADMIN_PWD);
			assertEquals(DeployState.SUCCESS, device.getLog().getDpState());
			assertTrue(printer.checkLogin("admin", "n3w-pass"));
			assertFalse(printer.checkLogin("admin", ""));
			// After the change the new password is also stored in the database, not only on the
			// device.
			assertEquals("n3w-pass", RDeviceDAO.getDeviceByIP("127.0.0.5").getPassword());
			assertTrue(LogUtil.readLogFile("127.0.0.5").contains("打印机管理员-密码设置\t\t" + DeployState.SUCCESS));
			assertEquals(DeployState.FAIL, wrong.getLog().getDpState());
			assertTrue(wrong.getLog().getMsg(), wrong.getLog().getMsg().contains("60002"));
		} finally {
			// Puts the empty password back on the stub device and drops both rows, so other tests
			// can log in to this device again and the database is left as before.
			printer.setPassword("");
			RDeviceDAO.deleteDevices(new ArrayList<RDeviceInfo>(Arrays.asList(device, wrong)));
		}
	}

	@Test
	public void registerDevicesToServer() throws Exception {
		// A registration server listens on its own loopback address, which REGISTER_MFP is given
		// as its parameter.
		RegistrationServerStub server = new RegistrationServerStub("127.0.0.100");
		server.start();
		try {
			RDeviceInfo online = select("127.0.0.2", "");
			RDeviceInfo dead = select("127.0.0.9", "");
			DPActionType.REGISTER_MFP.setkvParam(DPActionType.KEY_REGISTER_MFP, "127.0.0.100");
			run(DPActionType.REGISTER_MFP);
			assertEquals(DeployState.SUCCESS, online.getLog().getDpState());
			// Registrations are keyed by serial number. The dead device adds none, so exactly one
			// entry is expected.
			assertEquals("127.0.0.2", server.getRegistered().get("S0000000002"));
			assertEquals(DeployState.FAIL, dead.getLog().getDpState());
			assertEquals(1, server.getRegistered().size());
		} finally {
			// Stopped in finally so a failing assertion does not leave the server running.
			server.stop();
		}
	}
}
