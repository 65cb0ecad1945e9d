/*
 * Imports printer devices from the first sheet of an .xls workbook or from a UTF-8 CSV file, and
 * returns how many were accepted and how many failed. Each row gives an IP, an admin name and a
 * password (the CSV also gives two info fields). Rows whose IP DeployMetaData already knows are
 * skipped. The rest are collected in a TreeSet that drops duplicates. They are then batch-inserted
 * through RDeviceDAO, and only after that insert succeeds are they added to DeployMetaData, so a
 * failed insert leaves the in-memory metadata unchanged.
 */
package cn.com.brabefen.deploy.lib.util;

import cn.com.brabefen.deploy.lib.control.DeployMetaData;
import cn.com.brabefen.deploy.lib.db.RDeviceDAO;
import cn.com.brabefen.deploy.lib.model.RDeviceInfo;

import com.opencsv.CSVReader;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;

public class DeviceImportUtil {
    private static Log logger = LogFactory.getLog(DeviceImportUtil.class);

    /**
     * Caps the number of devices accepted per import; once count reaches 1000 the loop stops, and
     * the rows after that are neither imported nor counted as failures.
     */
    private static final int MAX_NUM = 1000;

    /**
     * Created eagerly; both import methods are static, so this instance carries no state.
     */
    private static DeviceImportUtil deviceImportUtil = new DeviceImportUtil();

    private DeviceImportUtil() {

    }

    public static synchronized DeviceImportUtil getInstance() {
        return deviceImportUtil;
    }

    /**
     * Only paths ending in ".xls" (any case) are accepted, meaning the binary HSSF format; a wrong
     * extension gets the same "file not exist" message as a null or empty path.
     */
    public static ImportResult importFromExcel(String excelPath) throws Exception {
        if (excelPath == null || excelPath.isEmpty() || !excelPath.toLowerCase().endsWith(".xls")) {
            throw new Exception("file not exist:" + excelPath);
        }

        ImportResult result = new ImportResult();
        InputStream is = null;
        HSSFWorkbook workbook = null;

        // Duplicates are decided by RDeviceInfo's ordering: add returns false when an
        // equal-comparing entry is already present.
        TreeSet<RDeviceInfo> hSet = new TreeSet<>();

        try {
            is = new FileInputStream(excelPath);
            workbook = new HSSFWorkbook(is);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }

        int count = 0; // 成功条数
        int failCount = 0; // 失败条数
        Sheet sheet = workbook.getSheetAt(0);
        // getLastRowNum is zero-based, so rows 0..9 give 9 + 1 = 10. Row 0 is read as data here,
        // unlike the CSV import, which skips its first row.
        int rowCount = sheet.getLastRowNum() + 1;

        try {
            for (int i = 0; i < rowCount; i++) {
                if (sheet.getRow(i) == null) continue; // blank row
                // A missing or non-text cell in column 0 or 1 throws here, which ends the whole
                // import through the outer catch below.
                String ip = sheet.getRow(i).getCell(0).getStringCellValue();
                String admin = sheet.getRow(i).getCell(1).getStringCellValue();
                // An empty admin cell defaults to "admin".
                if (admin.equals("")) {
                    admin = "admin";
                }
                String pwd = "";
                // The password column is optional: any failure reading it leaves pwd as "".
                try {
                    pwd = sheet.getRow(i).getCell(2).getStringCellValue();
                } catch (Exception e) {
                }

                try {
                    // An IP that already exists is skipped silently and adds to neither count.
                    boolean isExists = DeployMetaData.getInstance().existsMFP(ip);
                    if (!isExists) {
                        RDeviceInfo rDeviceInfo = RDeviceInfo.build(ip, admin, pwd);
                        boolean addResult = hSet.add(rDeviceInfo);
                        if (addResult) {
                            count++;
                        } else {
                            failCount++;
                            logger.warn("导入打印机失败，IP重复 - " + ip);
                        }
                        // Checked after each accepted device, so the set never holds more than
                        // MAX_NUM entries.
                        if (count >= MAX_NUM) break;
                    }
                } catch (DeployException e) {
                    failCount++;
                    logger.warn(e.getMessage());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }

        // The copy keeps the TreeSet's sorted order for the insert.
        ArrayList<RDeviceInfo> list = new ArrayList<>();
        list.addAll(hSet);

        try {
            // If this throws, DeployMetaData is not updated and no result is returned.
            RDeviceDAO.insertDevices(list); //batch insert
        } catch (DeployException e) {
            e.printStackTrace();
            logger.warn(e.getMessage());
            throw e;
        }

        DeployMetaData.getInstance().addDevices(list);
        result.setFailMfps(failCount);
        result.setSuccessMfps(count);
        return result;
    }

    /**
     * There is no extension check here; the whole file is read into memory by readAll before any
     * row is processed.
     */
    public static ImportResult importFromCSV(String csvPath) throws Exception {
        ImportResult result = new ImportResult();
        int count = 0;
        int failCount = 0;
        CSVReader csvReader = null;
        try {
            File file = new File(csvPath);
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            csvReader = new CSVReader(new InputStreamReader(in, "utf-8"));
            List<String[]> list = csvReader.readAll();
            Set<RDeviceInfo> hSet = new TreeSet<>();

            // Starting at 1 skips the header row. Every row needs at least five columns, or the
            // index error aborts the import through the catch below.
            for (int i = 1; i < list.size(); i++) {
                String ip = list.get(i)[0].trim();
                String admin = list.get(i)[1].trim();
                // The password is taken untrimmed, unlike the other columns, so surrounding spaces
                // are kept.
                String pwd = list.get(i)[2];
                String info1 = list.get(i)[3].trim();
                String info2 = list.get(i)[4].trim();
                if (admin.isEmpty()) admin = "admin";
                // Info text is cut to its first 128 characters; a 200-character value keeps
                // characters 0..127.
                if (!info1.isEmpty() && info1.length() > 128) info1 = info1.substring(0, 128);
                if (!info2.isEmpty() && info2.length() > 128) info2 = info2.substring(0, 128);

                try {
                    boolean isExists = DeployMetaData.getInstance().existsMFP(ip);
                    if (!isExists) {
                        RDeviceInfo rDeviceInfo = RDeviceInfo.build(ip, admin, pwd);
                        rDeviceInfo.setInfo1(info1);
                        rDeviceInfo.setInfo2(info2);
                        boolean addResult = hSet.add(rDeviceInfo);
                        if (addResult) {
                            count++;
                            logger.info("导入打印机成功 - " + ip + ",\t" + info1 + ",\t" + info2);
                        } else {
                            failCount++;
                            logger.warn("导入打印机失败，IP重复 - " + ip + ",\t" + info1 + ",\t" + info2);
                        }
                        if (count >= MAX_NUM) break;
                    }
                } catch (DeployException e) {
                    failCount++;
                    logger.warn(e.getMessage() + " - " + ip + ", " + info1 + ", " + info2);
                }
            }
            ArrayList<RDeviceInfo> newDevices = new ArrayList<>();
            newDevices.addAll(hSet);
            // The insert and the metadata update sit inside the try, so any failure is logged and
            // rethrown, and the reader is still closed in finally.
            RDeviceDAO.insertDevices(newDevices);
            DeployMetaData.getInstance().addDevices(newDevices);
        } catch (Exception e) {
            logger.warn(e.getMessage());
            throw e;
        } finally {
            if (csvReader != null) {
                try {
                    csvReader.close();
                } catch (Exception e) {
                }
            }
        }
        result.setFailMfps(failCount);
        result.setSuccessMfps(count);
        return result;
    }

    /**
     * Holds the two counts returned by an import: devices accepted and rows counted as failures.
     */
    public static class ImportResult {
        private int successMfps;
        private int failMfps;

        public int getSuccessMfps() {
            return successMfps;
        }

        public void setSuccessMfps(int successMfps) {
            this.successMfps = successMfps;
        }

        public int getFailMfps() {
            return failMfps;
        }

        public void setFailMfps(int failMfps) {
            this.failMfps = failMfps;
        }
    }
}
