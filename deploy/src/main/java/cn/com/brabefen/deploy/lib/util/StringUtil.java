package cn.com.brabefen.deploy.lib.util;

import java.util.Comparator;
import java.util.List;

public class StringUtil {

	private static final String IP_SEPARATOR = ";";
	private static final int MAX_PASSWORD_LENGTH = 32;

	/**
	 * Canonical dotted form: surrounding blanks and leading zeros dropped, so "172.025.073.100"
	 * gives "172.25.73.100". Throws IllegalArgumentException for anything that is not four
	 * octets of 1 to 3 digits, each 0 to 255.
	 */
	public static String formatIPv4(String ip) {
		int[] octets = parseIPv4(ip);
		return octets[0] + "." + octets[1] + "." + octets[2] + "." + octets[3];
	}

	/**
	 * Each octet padded to three digits, so that string order is numeric order.
	 */
	public static String formatIPv4WithZero(String ip) {
		int[] o = parseIPv4(ip);
		return String.format("%03d.%03d.%03d.%03d", o[0], o[1], o[2], o[3]);
	}

	private static int[] parseIPv4(String ip) {
		if (ip == null || !ip.trim().matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
			throw new IllegalArgumentException("Not an IPv4 address: " + ip);
		}
		String[] parts = ip.trim().split("\\.");
		int[] octets = new int[4];
		for (int i = 0; i < 4; i++) {
			octets[i] = Integer.parseInt(parts[i]);
			if (octets[i] > 255) {
				throw new IllegalArgumentException("Not an IPv4 address: " + ip);
			}
		}
		return octets;
	}

	/**
	 * An address formatIPv4 accepts, other than 0.0.0.0, which stands for "no server set".
	 */
	public static boolean isValidIPv4(String ip) {
		try {
			return !"0.0.0.0".equals(formatIPv4(ip));
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	/**
	 * True when the list holds at least one address and every entry is valid.
	 */
	public static boolean isValidIPv4List(List<String> list) {
		return list != null && !list.isEmpty() && list.stream().allMatch(StringUtil::isValidIPv4);
	}

	/**
	 * Sorts in place in numeric order. Every entry must be an IPv4 address.
	 */
	public static void ipListSort(List<String> list) {
		list.sort(Comparator.comparing(StringUtil::formatIPv4WithZero));
	}

	public static String ipListToString(List<String> list) {
		return String.join(IP_SEPARATOR, list);
	}

	/**
	 * Up to 32 printable ASCII characters; empty is allowed, as on a new device.
	 */
	public static boolean isValidPassword(String pwd) {
		return pwd != null && pwd.length() <= MAX_PASSWORD_LENGTH && pwd.matches("[\\x20-\\x7E]*");
	}

	/**
	 * Elapsed milliseconds as HH:mm:ss, for example 65000 gives "00:01:05".
	 */
	public static String formatTime(long ms) {
		long s = ms / 1000;
		return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}
}
