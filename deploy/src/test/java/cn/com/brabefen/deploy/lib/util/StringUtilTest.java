/*
 * Checks StringUtil's IPv4 helpers on fixed inputs: adding and removing leading zeros in octets,
 * rejecting malformed or out-of-range addresses, and sorting a list by numeric value rather than
 * by text.
 */
package cn.com.brabefen.deploy.lib.util;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class StringUtilTest {

	@Test
	public void ipv4WithLeadingZerosIsOneDevice() {
		assertEquals("172.25.73.100", StringUtil.formatIPv4(" 172.025.073.100 "));
		assertEquals("172.025.073.100", StringUtil.formatIPv4WithZero("172.25.73.100"));
	}

	@Test
	public void nonIpv4IsRejected() {
		for (String s : new String[] { null, "1.2.3", "1.2.3.256", "0.0.0.0" }) {
			assertFalse(s, StringUtil.isValidIPv4(s));
		}
		assertFalse(StringUtil.isValidIPv4List(new ArrayList<String>()));
	}

	@Test
	public void ipListSortsNumerically() {
		List<String> ips = new ArrayList<String>(Arrays.asList("10.0.0.10", "9.0.0.1", "10.0.0.2"));
		StringUtil.ipListSort(ips);
		assertEquals("9.0.0.1;10.0.0.2;10.0.0.10", StringUtil.ipListToString(ips));
	}
}
