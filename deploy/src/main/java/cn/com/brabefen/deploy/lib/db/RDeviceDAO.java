/*
 * Maps device records to and from the "device" table through DBUtils, where each row is converted
 * by RDeviceInfo.fromDBJson and written back with toDBJson. Reads return a TreeSet or a single
 * device. Writes go as upsert, insert, or a raw delete statement.
 */
package cn.com.brabefen.deploy.lib.db;

import cn.com.brabefen.deploy.lib.model.RDeviceInfo;
import cn.com.brabefen.deploy.lib.util.DeployException;

import java.util.ArrayList;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class RDeviceDAO {

	/**
	 * Rows that compare equal under RDeviceInfo ordering collapse into one set entry.
	 */
	public static TreeSet<RDeviceInfo> getAllDevice() throws DeployException {
		String sql = "select * from " + "device";
		TreeSet<RDeviceInfo> devices = new TreeSet<RDeviceInfo>();
		final JSONArray records = DBUtils.dbSelect(sql);
		for (int i = 0; i < records.length(); i++) {
			final JSONObject record = records.getJSONObject(i);
			RDeviceInfo device = RDeviceInfo.fromDBJson(record);
			devices.add(device);
		}
		return devices;
	}

	public static RDeviceInfo getDeviceByIP(String ip) throws DeployException {
		if (ip == null || ip.trim().isEmpty()) {
			return null;
		}
		RDeviceInfo device = null;
		final String sql = "select * from " + "device" 
				+ " where " + "ip" + " = " + "'" + ip.trim().replace("'", "''") + "'";
		final JSONArray records = DBUtils.dbSelect(sql);
		if(records.length() == 0){
			device = null;
		} else {
			device = RDeviceInfo.fromDBJson(records.getJSONObject(0));
		}
		return device;
	}

	public static void updateDevice(final RDeviceInfo device) throws DeployException {
		String ip = device.getIp();
		// A device with a null or blank IP is skipped without error; otherwise it is upserted.
		if (ip != null && !ip.trim().isEmpty()) {
			final JSONArray records = new JSONArray();
			records.put(device.toDBJson());
			DBUtils.dbUpdate("device", DBUtils.TYPE_UPSERT, records);
		}
	}

	public static void deleteDevices(ArrayList<RDeviceInfo> devices) throws DeployException {
		if (devices == null || devices.size() == 0) {
			return;
		}
		final StringBuilder delSQLBuilder = new StringBuilder("delete from ");
		delSQLBuilder.append("device").append(" where ").append("ip").append(" in (");
		for (int i = 0; i < devices.size(); i++) {
			delSQLBuilder.append("'").append(devices.get(i).getIp().trim().replace("'","''")).append("'");
			if(i < devices.size() - 1){
				delSQLBuilder.append(", ");
			}
		}
		delSQLBuilder.append(")");
		final JSONArray sqlJsonArray = new JSONArray();
		sqlJsonArray.put(delSQLBuilder.toString());
		DBUtils.dbUpdate("device", DBUtils.TYPE_SQL, sqlJsonArray);
	}

	public static void insertDevices(ArrayList<RDeviceInfo> devices) throws DeployException {
		if (devices == null || devices.size() == 0) {
			return;
		}
		final JSONArray sqlJsonArray = new JSONArray();
		for (int i = 0; i < devices.size(); i++) {
			sqlJsonArray.put(devices.get(i).toDBJson());
		}
		// All devices are sent together as one insert call.
		DBUtils.dbUpdate("device", DBUtils.TYPE_INSERT, sqlJsonArray);
	}

}
