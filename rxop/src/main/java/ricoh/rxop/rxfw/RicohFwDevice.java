/*
 * Fetches a device's firmware modules as a JSON array over HTTP or HTTPS and turns each element
 * into a RicohDeviceFirmware. The scheme is one static volatile field shared by all instances and
 * read at each fetch, not when the device is created. A non-200 status, an I/O error or malformed
 * JSON all end as a FirmwareDeviceException that names the device IP.
 */
package ricoh.rxop.rxfw;

import java.io.IOException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ricoh.rxop.rxcommon.DeviceClient;

/**
 * One device's firmware list, read over HTTP at /rxfw/ with the device's admin password.
 */
public class RicohFwDevice {

	public static final int PROTOCOL_HTTP = 1;
	public static final int PROTOCOL_HTTPS = 2;

	private static volatile int protocol = PROTOCOL_HTTP;

	private final String ip;
	private final String password;

	private RicohFwDevice(String ip, String password) {
		this.ip = ip;
		// A null password becomes an empty string, so the credentials always get a string.
		this.password = password == null ? "" : password;
	}

	/** PROTOCOL_HTTP or PROTOCOL_HTTPS, for every device made after. */
	public static void setProtocol(int protocol) {
		RicohFwDevice.protocol = protocol;
	}

	public static RicohFwDevice CreateDevice(String ip, String password) throws FirmwareDeviceException {
		return new RicohFwDevice(ip, password);
	}

	public RicohDeviceFirmware[] getFirmwareInfo() throws FirmwareDeviceException {
		String url = (protocol == PROTOCOL_HTTPS ? "https://" : "http://") + ip + "/rxfw/firmware";
		HttpClient client = DeviceClient.create("", password, 60 * 1000);
		GetMethod get = new GetMethod(url);
		try {
			int status = client.executeMethod(get);
			String body = get.getResponseBodyAsString();
			if (status != 200) {
				// The body is read first so the device's error text goes into the message; this
				// exception is neither an IOException nor a RuntimeException, so the catch below
				// does not wrap it again.
				throw new FirmwareDeviceException("[" + ip + "] firmware: " + get.getStatusLine() + " " + body, null);
			}
			JsonArray list = JsonParser.parseString(body).getAsJsonArray();
			RicohDeviceFirmware[] fws = new RicohDeviceFirmware[list.size()];
			for (int i = 0; i < fws.length; i++) {
				JsonObject fw = list.get(i).getAsJsonObject();
				fws[i] = new RicohDeviceFirmware(fw.get("moduleName").getAsString(), fw.get("partNumber").getAsString(),
						fw.get("version").getAsString());
			}
			return fws;
		} catch (IOException | RuntimeException e) {
			throw new FirmwareDeviceException("[" + ip + "] firmware: " + e, e);
		} finally {
			get.releaseConnection();
		}
	}
}
