/*
 * Reads and writes service-program values over plain http under /rxsp/ on the device, with a new
 * client built from the admin account for each request. create probes /rxsp/status, and getSPData
 * and setSPData post the access string with program names or hex values. Each answer's JSON array
 * becomes a list of SPValue objects. In call, any status other than 200, or any runtime failure
 * such as a body that is not valid JSON, becomes an IOException tagged with the ip and path.
 */
package ricoh.rxop.rxsp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ricoh.rxop.rxcommon.DeviceClient;

/**
 * Reads and writes a device's service-program values through the service-program servlet app,
 * which must be installed and running on the device. Each request carries the access string.
 */
public class SPManager {

	private final String ip;
	private final String admin;
	private final String password;

	private SPManager(String ip, String admin, String password) {
		this.ip = ip;
		this.admin = admin;
		// A null password is stored as the empty string.
		this.password = password == null ? "" : password;
	}

	/** Fails when the device's service-program servlet cannot be reached. */
	public static SPManager create(String ip, String admin, String password) throws IOException {
		SPManager manager = new SPManager(ip, admin, password);
		// The answer is discarded; create throws when the status is not 200 or the body is not
		// JSON.
		manager.call(new GetMethod("http://" + ip + "/rxsp/status"));
		return manager;
	}

	public String getIP() {
		return ip;
	}

	public List<SPValue> getSPData(String acl, List<ServiceProgram> sps) throws IOException {
		PostMethod post = new PostMethod("http://" + ip + "/rxsp/get");
		post.addParameter("acl", acl);
		for (ServiceProgram sp : sps) {
			// "sp" is repeated, once per program, in the list's order.
			post.addParameter("sp", sp.getName());
		}
		List<SPValue> values = new ArrayList<SPValue>();
		for (JsonElement e : call(post)) {
			JsonObject value = e.getAsJsonObject();
			// The name must equal an enum constant exactly; the value is hex, two digits per byte,
			// so "2a01" gives two bytes. Every read value is marked successful.
			values.add(new SPValue(ServiceProgram.valueOf(value.get("name").getAsString()),
					ByteArray.fromHex(value.get("value").getAsString()), true));
		}
		return values;
	}

	/** Returns one value per setting, telling whether the device took it. */
	public List<SPValue> setSPData(String acl, Hashtable<ServiceProgram, ByteArray> table) throws IOException {
		PostMethod post = new PostMethod("http://" + ip + "/rxsp/set");
		post.addParameter("acl", acl);
		for (Map.Entry<ServiceProgram, ByteArray> entry : table.entrySet()) {
			// One parameter per setting, named after the program, with its hex value, for example
			// ACCESS_CONTROL__DETAIL_OPTION=21; Hashtable gives the entries in no fixed order.
			post.addParameter(entry.getKey().getName(), entry.getValue().toHex());
		}
		List<SPValue> values = new ArrayList<SPValue>();
		for (JsonElement e : call(post)) {
			JsonObject value = e.getAsJsonObject();
			ServiceProgram sp = ServiceProgram.valueOf(value.get("name").getAsString());
			// The value reported back is the one sent, looked up in the table by the answered
			// name; the device supplies only the success flag.
			values.add(new SPValue(sp, table.get(sp), value.get("success").getAsBoolean()));
		}
		return values;
	}

	private JsonArray call(HttpMethodBase method) throws IOException {
		HttpClient client = DeviceClient.create(admin, password, 60 * 1000);
		try {
			int status = client.executeMethod(method);
			String body = method.getResponseBodyAsString();
			// Only 200 counts as success; any other status, including other 2xx codes, throws with
			// the body in the message.
			if (status != 200) {
				throw new IOException("[" + ip + "] " + method.getPath() + ": " + method.getStatusLine() + " " + body);
			}
			JsonElement json = JsonParser.parseString(body);
			// A JSON answer that is not an array yields an empty array, so the callers' loops add
			// nothing.
			return json.isJsonArray() ? json.getAsJsonArray() : new JsonArray();
		} catch (RuntimeException e) {
			// A runtime failure, such as invalid JSON, becomes an IOException that keeps the
			// cause.
			throw new IOException("[" + ip + "] " + method.getPath() + ": " + e, e);
		} finally {
			method.releaseConnection();
		}
	}
}
