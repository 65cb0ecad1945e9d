/*
 * Keeps the server IP list as one string in the config table: the update sends a one-record JSON
 * array to DBUtils.dbUpdate, and the read returns the first row's serverip value.
 */
package cn.com.brabefen.deploy.lib.db;

import cn.com.brabefen.deploy.lib.util.DeployException;

import org.json.JSONArray;
import org.json.JSONObject;

public class DPConfigDAO {
	
	/**
	 * Stores the whole list as one string in the config row with id 1.
	 */
	public static void updateServerIPList(String s) throws DeployException{
		JSONArray records = new JSONArray();
		JSONObject o = new JSONObject();
		o.put("id", "1");
		o.put("serverip", s);
		records.put(o);
		DBUtils.dbUpdate("config", DBUtils.TYPE_UPSERT, records);
	}
	
	public static String getServerIPList() throws DeployException{
		String sql = "SELECT " + "serverip" + " FROM " + "config"
				+ " WHERE " + "id" + " = 1";
		JSONArray  result = DBUtils.dbSelect(sql);
		// With no row, a single address is returned, in the same form as a stored list.
		if (result.length() < 1) {
			return "0.0.0.0";
		}
		return result.getJSONObject(0).get("serverip").toString();
	}
}
