/*
 * Runs the device jobs end to end against the stub printers that StandIns starts. Each test puts
 * devices into the list with select and runs one DPActionType through DeployManager's pool with
 * run. It then checks each device's log state and the apps held by the matching StubDevice. The
 * stub's app map and DeployMetaData's install list are shared by every test, so clearApps resets
 * both before each one. App packages are small zips that appPackage writes into a temporary
 * folder.
 */
package cn.com.brabefen.deploy.lib;

import static cn.com.brabefen.deploy.lib.StandIns.*;
import static org.junit.Assert.*;

import cn.com.brabefen.deploy.lib.action.DPActionParam;
import cn.com.brabefen.deploy.lib.action.DPActionType;
import cn.com.brabefen.deploy.lib.control.DeployManager;
import cn.com.brabefen.deploy.lib.control.DeployMetaData;
import cn.com.brabefen.deploy.lib.model.DeployState;
import cn.com.brabefen.deploy.lib.model.InstallTarget;
import cn.com.brabefen.deploy.lib.model.RDeviceInfo;
import cn.com.brabefen.deploy.lib.util.DeployException;
import cn.com.brabefen.deploy.lib.util.RXOPUtil;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ricoh.rxop.rxcommon.StatusCode;
import stubs.StubDevice;

/**
 * The device jobs the main window and the install dialogs start, against the printer stand-in.
 */
public class DeviceJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The stub printer that most tests select. Getting it through printer also starts the stubs
	 * and loads DeployMetaData once for the whole run.
	 */
	private StubDevice sop;

	@Before
	public void clearApps() throws Exception {
		sop = printer("127.0.0.2");
		// The map is changed under the device's lock, the same lock that installed takes, so this
		// change does not interleave with other code holding it.
		synchronized (sop) {
			sop.apps.clear();
		}
		// choosePackagesFromFolder counts exactly one queued package, which only holds if the
		// install list starts empty.
		DeployMetaData.getInstance().clearInstalls();
	}

	@Test
	public void refreshDeviceInfo() throws Exception {
		// Three addresses cover three outcomes in one job: a device that answers, one whose login
		// is refused with the given password, and one that does not answer at all.
		RDeviceInfo online = select("127.0.0.2", "");
		RDeviceInfo wrongPassword = select("127.0.0.3", "wrong");
		RDeviceInfo dead = select("127.0.0.9", "");
		// run waits for the whole pool to end, so every device's log is final before the checks
		// below.
		run(DPActionType.OBTAIN_INFO);

		assertEquals(DeployState.SUCCESS, online.getLog().getDpState());
		assertTrue(online.isIsreachable());
		assertTrue(online.isSOPPanel());
		assertEquals("S0000000002", online.getSerial());
		assertEquals("Model A", online.getDispName());
		assertEquals(3, online.getFws().length);

		assertEquals(DeployState.FAIL, wrongPassword.getLog().getDpState());
		// A refused login also leaves the device marked unreachable. Only the fail reason tells it
		// apart from the dead address.
		assertFalse(wrongPassword.isIsreachable());
		assertEquals(StatusCode.AUTHENTICATION_EXCEPTION, wrongPassword.getLog().getFailReason());
		assertEquals(DeployState.FAIL, dead.getLog().getDpState());
		assertEquals(StatusCode.DEVICE_NOT_REACHABLE, dead.getLog().getFailReason());
	}

	@Test
	public void aSecondJobLeavesTheRunningBatchAlone() throws Exception {
		RDeviceInfo device = select("127.0.0.2", "");
		// The job is started without run, so the executor stays open and a second job can be tried
		// while the first pool is still alive.
		assertTrue(DeployManager.getInstance().doInThreadPool(DPActionType.OBTAIN_INFO));
		ThreadPoolExecutor executor = DeployManager.getInstance().executor;
		try {
			// Polling until the info task has finished means a refusal below comes from the pool
			// still being open, not from a task still running.
			while (executor.getCompletedTaskCount() < 1) {
				Thread.sleep(100);
			}
			// A new job is refused until the earlier pool has been shut down.
			assertFalse("the pool is not shut down yet", DeployManager.getInstance().doInThreadPool(DPActionType.REBOOT));
			assertEquals(DeployState.SUCCESS, device.getLog().getDpState());
		} finally {
			// This does by hand what run would do, shutting the pool and clearing the selection,
			// so later tests can start their own pool.
			executor.shutdown();
			DeployMetaData.getInstance().clearSelectSet();
		}
	}

	@Test
	public void reboot() throws Exception {
		// The app is installed as running but without auto-start, so it is expected to be stopped
		// after the reboot.
		installed(sop, "39999999", true, false);
		RDeviceInfo device = select("127.0.0.2", "");
		run(DPActionType.REBOOT);
		assertEquals(DeployState.SUCCESS, device.getLog().getDpState());
		assertFalse("an app without auto-start is not running after the reboot", sop.getApp("39999999").running);
	}

	@Test
	public void choosePackagesFromFolder() throws Exception {
		DeployMetaData meta = DeployMetaData.getInstance();
		// Version 1.1 is added before 1.0 of the same product. Only 1.1 is kept, so a lower
		// version does not replace a higher one.
		meta.addInstall(new InstallTarget(appPackage(tmp.getRoot(), "33900001", "1.1", "demoApp1").getPath()));
		meta.addInstall(new InstallTarget(appPackage(tmp.getRoot(), "33900001", "1.0", "demoApp1").getPath()));
		try {
			// This product is not in the acl file that StandIns sets, so addInstall throws a
			// DeployException whose message starts with code 30003.
			meta.addInstall(new InstallTarget(appPackage(tmp.getRoot(), "39999999", "1.0", "other").getPath()));
			fail("a package the acl does not list is refused");
		} catch (DeployException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("30003"));
		}
		assertEquals(1, meta.getInstalls().size());
		assertEquals("1.1", meta.getInstalls().get(0).getVersion());
	}

	@Test
	public void installNormalModeUninstallsFirst() throws Exception {
		// This app is in the acl and running. Normal mode is expected to remove it before
		// installing the new package.
		installed(sop, "33900002", true, true);
		File zip = appPackage(tmp.getRoot(), "33900001", "1.0", "demoApp1");
		install(new DPActionParam().setNormalInstall(true), new InstallTarget(zip.getPath()));
		assertNull(sop.getApp("33900002"));
		assertEquals("1.0", sop.getApp("33900001").version);
	}

	@Test
	public void installOverwriteModeKeepsApps() throws Exception {
		installed(sop, "33900002", true, true);
		File zip = appPackage(tmp.getRoot(), "33900001", "1.0", "demoApp1");
		// Here the target is built from a package already loaded by RXOPUtil.loadApp rather than
		// from a path, covering the other way of making an InstallTarget.
		install(new DPActionParam().setNormalInstall(false), new InstallTarget(RXOPUtil.loadApp(zip.getPath())));
		assertNotNull(sop.getApp("33900002"));
		assertEquals("1.0", sop.getApp("33900001").version);
	}

	private void install(DPActionParam param, InstallTarget target) throws Exception {
		DeployMetaData.getInstance().addInstall(target);
		RDeviceInfo device = select("127.0.0.2", "");
		// The parameter is set on the enum constant itself, so each test that runs INSTALL sets
		// its own parameter first.
		DPActionType.INSTALL.setActionParam(param);
		run(DPActionType.INSTALL);
		assertEquals(DeployState.SUCCESS, device.getLog().getDpState());
		// A finished install reports progress 100, and its last log entry leaves the message
		// empty.
		assertEquals(100, device.getLog().getProgress());
		assertEquals("the last entry closes the job", "", device.getLog().getMsg());
	}

	@Test
	public void installRefusesNonSopAndUnsupportedDevices() throws Exception {
		// The test expects two different refusals in one job: code 30004 for a device without a
		// SOP panel and 30005 for a model the acl does not support.
		RDeviceInfo notSop = select("127.0.0.3", "");
		RDeviceInfo unsupported = select("127.0.0.5", "");
		DPActionType.INSTALL.setActionParam(new DPActionParam());
		run(DPActionType.INSTALL);
		assertEquals(DeployState.FAIL, notSop.getLog().getDpState());
		assertTrue(notSop.getLog().getMsg(), notSop.getLog().getMsg().contains("30004"));
		assertEquals(DeployState.FAIL, unsupported.getLog().getDpState());
		assertTrue(unsupported.getLog().getMsg(), unsupported.getLog().getMsg().contains("30005"));
	}

	@Test
	public void uninstall() throws Exception {
		// Two listed apps, one stopped and one running, plus one app the acl does not list. Only
		// the listed ones are removed, whether they are running or not.
		installed(sop, "33900001", true, true);
		installed(sop, "33900002", false, true);
		installed(sop, "39999999", true, true);
		RDeviceInfo device = select("127.0.0.2", "");
		run(DPActionType.UNINSTALL);
		assertEquals(DeployState.SUCCESS, device.getLog().getDpState());
		assertNull(sop.getApp("33900001"));
		assertNull(sop.getApp("33900002"));
		assertNotNull("apps the acl does not list stay", sop.getApp("39999999"));
	}
}
