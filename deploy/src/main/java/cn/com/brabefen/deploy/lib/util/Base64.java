package cn.com.brabefen.deploy.lib.util;

/**
 * Standard Base64, as the device's login form expects it.
 */
public class Base64 {

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
