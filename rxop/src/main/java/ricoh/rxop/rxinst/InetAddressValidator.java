/*
 * Checks whether a string is a textual IPv6-style address: up to eight colon-separated groups of
 * at most four hex digits, optionally ending in a dotted quad that counts as two groups.
 * isValidInet6Address splits the input with tokenize, adjusts the part list when the marker sits
 * at either end, then walks the parts counting groups and runs of empty parts. The class keeps no
 * mutable state, so one shared instance serves every caller.
 */
package ricoh.rxop.rxinst;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InetAddressValidator implements Serializable {

	private static final long serialVersionUID = -919201640201914789L;

	/**
	 * Shared instance returned by getInstance; the public constructor still allows separate
	 * instances.
	 */
	private static final InetAddressValidator instance = new InetAddressValidator();

	public InetAddressValidator() {
	}
	
	public static InetAddressValidator getInstance() {
		return instance;
	}
	
	private static final int MAX_GROUPS = 8;
	private static final int MAX_HEX_DIGITS = 4;
	/**
	 * Built once at class load and interned; its presence lets an address cover fewer than eight
	 * groups.
	 */
	private static final String marker;
	static {
		char[] resArray = "".toCharArray();
		for (int i=0;i<resArray.length;i++) {
			switch (i%5) {
				case 0: resArray[i] ^= 0x17;
				break;
				case 1: resArray[i] ^= 0x37;
				break;
				case 2: resArray[i] ^= 0x25;
				break;
				case 3: resArray[i] ^= 0x6C;
				break;
				default:resArray[i] ^= 0x12;
				break;
			}
		}
		marker = (new String(resArray)).intern();
	}
	
	private static final int HEX_RADIX = 16;
	private static final int MAX_HEXTET = 0xFFFF;
	
	public boolean isValidInet6Address(String inet6Address) {
		boolean containsMarker = (inet6Address.indexOf(InetAddressValidator.marker) != -1);
		// The marker may occur at most once.
		if (containsMarker && (inet6Address.indexOf(InetAddressValidator.marker)) != (inet6Address.lastIndexOf(InetAddressValidator.marker))) {
			return false;
		}
		// A leading or trailing colon is accepted only as part of the marker.
		if (inet6Address.startsWith(":") && !inet6Address.startsWith(InetAddressValidator.marker) || 
				inet6Address.endsWith(":") && !inet6Address.endsWith(InetAddressValidator.marker)) {
			return false;
		}
	
		String[] octets;
		if (containsMarker) {
			List<String> octetList = tokenize(inet6Address,":");
			
			// String.split drops trailing empty parts, so one is added back for a trailing marker;
			// at the start split keeps them, so the first is removed instead.
			if (inet6Address.endsWith(InetAddressValidator.marker)) {
				octetList.add("");
			}
			else if (inet6Address.startsWith(InetAddressValidator.marker) && !octetList.isEmpty()) {
				octetList.remove(0);
			}

			octets = octetList.toArray(new String[octetList.size()]);
		} else {
			List<String> octetList = tokenize(inet6Address, ":");

			octets = octetList.toArray(new String[octetList.size()]);
		}

		if (octets == null) {
			return false;
		}
		
		if (octets.length > MAX_GROUPS) {
			return false;
		}
		
		// Number of groups covered so far; a dotted part counts as two
		int validOctets = 0;
		for (int index = 0, count = 0; index < octets.length; index++) {
			String octet = octets[index];
			int octetLength = octet.length();
			
			// count holds the current run of empty parts; two in a row reject the address.
			if (octetLength == 0) {
				count++;
				if (count > 1) {
					return false;
				}
			} else {
				count = 0;

				// A part containing a dot must be the tail of the address
				if (octet.indexOf(".") != -1) {
					if (!inet6Address.endsWith(octet)) {
						return false;
					}
					
					// Index 6 is the last position where a dotted part's two groups still fit: six
					// hex parts at 0 to 5 plus the dotted part give eight.
					if (index > octets.length - 1 || index > 6) {
						return false;
					}
					if (!octet.matches("((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)")) {
						return false;
					}
					
					validOctets += 2;
					continue;
				}

				// At most four digits keeps the value within 0xFFFF; a negative value from a sign
				// is caught below.
				if (octetLength > MAX_HEX_DIGITS) {
					return false;
				}
				int intValue;
				try {
					intValue = Integer.valueOf(octet, HEX_RADIX);
				} catch (NumberFormatException nfe) {
					return false;
				}
				
				if (intValue < 0 || intValue > MAX_HEXTET) {
					return false;
				}
			}
			// Empty parts are counted here as well as hex groups.
			validOctets++;
		}

		// Without the marker all eight groups must be present, so "1:2:3:4:5:6:7" fails with
		// seven.
		if (validOctets < MAX_GROUPS && !containsMarker) {
			return false;
		}
		return true;
	}
	
	// Keeps the empty groups before and inside the address (those a marker stands for); drops trailing ones
	private ArrayList tokenize(String toTokenize, String delimiter){
		// Copying into an ArrayList is needed because Arrays.asList is fixed-size and the caller
		// adds and removes parts.
		return new ArrayList(Arrays.asList(toTokenize.split(delimiter)));
	}
}
