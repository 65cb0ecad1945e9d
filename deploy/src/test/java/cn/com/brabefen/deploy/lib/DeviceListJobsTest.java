/*
 * Checks the device list jobs through the same lib calls the screens make: adding by IP, importing
 * CSV and Excel files, editing, deleting, the server IP list, the support lists and the per-device
 * log file. All devices use the nine addresses built in removeTestDevices. After each test that
 * method drops them from both the in-memory list and the database, so adds never collide across
 * tests. DeployMetaData is one shared instance, loaded once by startUp.
 */
package cn.com.brabefen.deploy.lib;

import static org.junit.Assert.*;

import cn.com.brabefen.deploy.lib.control.DeployMetaData;
import cn.com.brabefen.deploy.lib.db.DPConfigDAO;
import cn.com.brabefen.deploy.lib.db.RDeviceDAO;
import cn.com.brabefen.deploy.lib.model.RDeviceInfo;
import cn.com.brabefen.deploy.lib.util.DeployException;
import cn.com.brabefen.deploy.lib.util.DeviceImportUtil;
import cn.com.brabefen.deploy.lib.util.DeviceImportUtil.ImportResult;
import cn.com.brabefen.deploy.lib.util.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The device list jobs, through the lib calls the screens make. Devices live at 192.0.2.1-9.
 */
public class DeviceListJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The shared instance. Its device list and selection outlive each test, which is why
	 * removeTestDevices cleans up.
	 */
	private final DeployMetaData meta = DeployMetaData.getInstance();

	@BeforeClass
	public static void startUp() throws Exception {
		// init is called once so the instance is loaded before any test reads it. Two tests call
		// it again to reload from storage.
		DeployMetaData.getInstance().init();
	}

	@After
	public void removeTestDevices() throws Exception {
		ArrayList<RDeviceInfo> mine = new ArrayList<RDeviceInfo>();
		// removeAll matches these fresh objects against the stored ones, so the cleanup depends on
		// how RDeviceInfo compares devices.
		for (int i = 1; i < 10; i++) {
			mine.add(RDeviceInfo.build("192.0.2." + i, "", ""));
		}
		meta.getAllDevices().removeAll(mine);
		RDeviceDAO.deleteDevices(mine);
	}

	/** As the add dialog's OK handler. */
	private void add(String ip) throws DeployException {
		// The database insert comes before the in-memory add, so an address the insert refuses
		// never reaches the list.
		ArrayList<RDeviceInfo> list = new ArrayList<RDeviceInfo>();
		list.add(RDeviceInfo.build(ip, "", ""));
		RDeviceDAO.insertDevices(list);
		meta.addDevices(list);
	}

	@Test
	public void addDeviceByIp() throws Exception {
		try {
			// 256 is out of range for an octet, so the insert is refused with code 10001.
			add("192.0.2.256");
			fail();
		} catch (DeployException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("10001"));
		}
		// Leading zeros are accepted and stored in canonical form, so this device is found under
		// its .1 address. Its admin comes back as "admin" even though build was given an empty
		// one.
		add("192.0.2.001");
		assertEquals("admin", RDeviceDAO.getDeviceByIP("192.0.2.1").getAdmin());
		assertTrue(meta.existsMFP("192.0.2.1"));
		try {
			// Adding an address that is already stored must throw.
			add("192.0.2.1");
			fail();
		} catch (DeployException e) {
		}
	}

	@Test
	public void importFromCsv() throws Exception {
		add("192.0.2.1");
		File csv = tmp.newFile("devices.csv");
		Files.write(csv.toPath(), ("ip,admin,password,info1,info2\n192.0.2.2,,pw,floor 2,room 7\n"
				+ "192.0.2.300,,,,\n192.0.2.01,,,,\n").getBytes("UTF-8"));
		ImportResult r = DeviceImportUtil.importFromCSV(csv.getPath());
		assertEquals(1, r.getSuccessMfps());
		assertEquals(1, r.getFailMfps());
		RDeviceInfo d = RDeviceDAO.getDeviceByIP("192.0.2.2");
		// An empty admin column falls back to admin. Password and both info columns are stored
		// exactly as given.
		assertEquals("admin pw floor 2 room 7", d.getAdmin() + " " + d.getPassword() + " " + d.getInfo1() + " " + d.getInfo2());
		assertTrue(meta.existsMFP("192.0.2.2"));
	}

	@Test
	public void importFromExcel() throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		Sheet sheet = wb.createSheet();
		// The rows are a full one, a non-IP, a blank row (skipped when writing), and the same
		// address twice. Only the first copy of the repeated address is imported, so the result is
		// two imported and two failed.
		String[][] rows = { { "192.0.2.3", "root", "pw" }, { "printer", "", "" }, null, { "192.0.2.5", "", "" },
				{ "192.0.2.5", "", "" } };
		for (int i = 0; i < rows.length; i++) {
			if (rows[i] == null) {
				continue; // a blank row
			}
			Row row = sheet.createRow(i);
			for (int j = 0; j < 3; j++) {
				row.createCell(j).setCellValue(rows[i][j]);
			}
		}
		File xls = tmp.newFile("devices.xls");
		try (FileOutputStream out = new FileOutputStream(xls)) {
			wb.write(out);
		}
		ImportResult r = DeviceImportUtil.importFromExcel(xls.getPath());
		assertEquals(2, r.getSuccessMfps());
		assertEquals("the bad IP and the repeated one", 2, r.getFailMfps());
		assertEquals("pw", RDeviceDAO.getDeviceByIP("192.0.2.3").getPassword());
		assertTrue(meta.existsMFP("192.0.2.3"));
		assertTrue(meta.existsMFP("192.0.2.5"));
		try {
			// A missing file surfaces as FileNotFoundException, not as an import result.
			DeviceImportUtil.importFromExcel(new File(tmp.getRoot(), "none.xls").getPath());
			fail();
		} catch (FileNotFoundException e) {
		}
	}

	@Test
	public void editDevice() throws Exception {
		add("192.0.2.4");
		// The device object taken from the in-memory list is edited, then written with
		// updateDevice. All four fields are read back from the database.
		RDeviceInfo d = meta.findDeviceByIP("192.0.2.4");
		d.setAdmin("root");
		d.setPassword("pw");
		d.setInfo1("i1");
		d.setInfo2("i2");
		RDeviceDAO.updateDevice(d);
		RDeviceInfo stored = RDeviceDAO.getDeviceByIP("192.0.2.4");
		assertEquals("root pw i1 i2", stored.getAdmin() + " " + stored.getPassword() + " " + stored.getInfo1() + " " + stored.getInfo2());
	}

	@Test
	public void deleteSelectedDevices() throws Exception {
		add("192.0.2.5");
		add("192.0.2.6");
		meta.clearSelectSet();
		// Only .5 is selected, so delSelectedDevices must remove it from both the list and the
		// database and leave .6 in place.
		meta.setRdSelectByip("192.0.2.5");
		meta.delSelectedDevices();
		assertNull(meta.findDeviceByIP("192.0.2.5"));
		assertNull(RDeviceDAO.getDeviceByIP("192.0.2.5"));
		assertNotNull(RDeviceDAO.getDeviceByIP("192.0.2.6"));
	}

	@Test
	public void serverIpListIsFormattedSortedAndKept() throws Exception {
		// The stored list is saved here and written back in finally, so the test leaves the
		// database as it found it.
		String saved = DPConfigDAO.getServerIPList();
		try {
			// Entries are put in canonical form (010 becomes 10, 000 becomes 0), and invalid ones
			// are dropped. The two forms of .9 collapse to one, and the result is sorted by
			// number, so .9 comes before .10 even though plain string order would put .10 first.
			meta.setServerIPList(Arrays.asList("192.0.2.010", "192.0.2.9", "192.000.2.9", "bad"));
			assertEquals(Arrays.asList("192.0.2.9", "192.0.2.10"), meta.getServerIPList());
			// Clearing the in-memory copy and calling init shows the list was stored, not only
			// held in memory.
			meta.getServerIPList().clear();
			meta.init();
			assertEquals(Arrays.asList("192.0.2.9", "192.0.2.10"), meta.getServerIPList());
		} finally {
			DPConfigDAO.updateServerIPList(saved);
			meta.init();
		}
	}

	@Test
	public void supportedAppsAndDevicesComeFromAcl() throws Exception {
		meta.init();
		// After init the test expects both demo product IDs to be permitted, and model D100A7 to
		// be supported while D900A7 is not.
		assertTrue(meta.getPermitAppProductIds().containsAll(Arrays.asList("33900001", "33900002")));
		assertTrue(meta.isSupportMFPType("D100A7"));
		assertFalse(meta.isSupportMFPType("D900A7"));
	}

	@Test
	public void deviceLogIsWrittenReadAndCleared() throws Exception {
		RDeviceInfo d = RDeviceInfo.build("192.0.2.7", "", "");
		d.getLog().setMsg("first");
		LogUtil.write(d.getLog(), d.getIp());
		d.getLog().setMsg("second");
		LogUtil.write(d.getLog(), d.getIp());
		// LogUtil appends one line per write, so two writes read back as two lines. \R splits on
		// any line break, so it matches System.lineSeparator on every platform.
		String[] lines = LogUtil.readLogFile(d.getIp()).split("\\R");
		assertEquals(2, lines.length);
		assertTrue(lines[0].endsWith("first") && lines[1].endsWith("second"));
		// resetLog is expected to delete the device's log file, after which readLogFile returns an
		// empty string.
		d.resetLog();
		assertEquals("", LogUtil.readLogFile(d.getIp()));
	}
}
