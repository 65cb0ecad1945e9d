/*
 * Runs CONFIG with only the service-program step turned on against two stub printers, and checks
 * every SP_ON value on both. It also checks the app each device is expected to end up with. It
 * then runs RECOVER on the first printer and checks that each of those values, plus one more, is
 * back at "00".
 */
package cn.com.brabefen.deploy.lib;

import static cn.com.brabefen.deploy.lib.StandIns.*;
import static org.junit.Assert.*;

import cn.com.brabefen.deploy.lib.action.DPActionParam;
import cn.com.brabefen.deploy.lib.action.DPActionType;
import cn.com.brabefen.deploy.lib.model.DeployState;
import cn.com.brabefen.deploy.lib.model.RDeviceInfo;

import org.junit.Test;

import stubs.StubDevice;

/**
 * The service-program step of CONFIG, as the install settings dialog starts it, and its reverse
 * in RECOVER, on a device with a VM and on a VM-less one.
 */
public class SPConfJobTest {

	/**
	 * Each name=value pair is split at "=" below. The values are compared as the exact strings the
	 * device stores.
	 */
	private static final String[] SP_ON = { "COUNTER_UP_TIMING=01",
			"ADMINISTRATOR_AUTHENTICATION_MANAGEMENT__USER_ADMINISTRATOR_AUTHENTICATION_SETTING=01",
			"ACCESS_CONTROL__DEFAULT_DOCUMENT_ACL=03", "ACCESS_CONTROL__EXT_AUTH_DETAIL=21",
			"ACCESS_CONTROL__SDK_CERTIFICATION_DEVICE=01", "ACCESS_CONTROL__DETAIL_OPTION=01" };

	@Test
	public void configSetsAndRecoverResetsServicePrograms() throws Exception {
		StubDevice vm = printer("127.0.0.2");
		StubDevice vmLess = printer("127.0.0.4");
		// The app is removed under the device's lock, so CONFIG starts from a device without it.
		// Afterwards the test expects it present but stopped and not auto-starting.
		synchronized (vm) {
			vm.apps.remove("33817044");
		}
		// Only the service-program flag is on, so the JVM and web steps are left out of both jobs.
		DPActionParam spOnly = new DPActionParam().setJvmConf(false).setSPConf(true).setUPConf(false);

		RDeviceInfo device = select("127.0.0.2", "");
		RDeviceInfo vmLessDevice = select("127.0.0.4", "");
		DPActionType.CONFIG.setActionParam(spOnly);
		run(DPActionType.CONFIG);
		assertEquals(DeployState.SUCCESS, device.getLog().getDpState());
		assertEquals(DeployState.SUCCESS, vmLessDevice.getLog().getDpState());
		for (String sp : SP_ON) {
			String[] nameValue = sp.split("=");
			assertEquals(nameValue[0], nameValue[1], vm.serviceProgram.get(nameValue[0]));
			assertEquals(nameValue[0], nameValue[1], vmLess.serviceProgram.get(nameValue[0]));
		}
		StubDevice.App servlet = vm.getApp("33817044");
		assertFalse("the servlet is stopped", servlet.running);
		assertFalse("the servlet does not start again by itself", servlet.autoStart);
		// On the second printer the test expects a different app to be present instead.
		assertNotNull(vmLess.getApp("1711276222"));

		// select is called again because run cleared the selection. The same parameter is reused
		// for RECOVER.
		device = select("127.0.0.2", "");
		DPActionType.RECOVER.setActionParam(spOnly);
		run(DPActionType.RECOVER);
		assertEquals(DeployState.SUCCESS, device.getLog().getDpState());
		for (String sp : SP_ON) {
			assertEquals("00", vm.serviceProgram.get(sp.split("=")[0]));
		}
		// RECOVER also resets this program, which is not in CONFIG's list.
		assertEquals("00", vm.serviceProgram.get("USER_AUTHENTICATION_MANAGEMENT"));
	}
}
