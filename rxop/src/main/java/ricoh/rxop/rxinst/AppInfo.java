/*
 * Holds one application's descriptive strings as passed in, and derives name from subApp by
 * dropping its first two characters when subApp starts with prefix. Every getter maps a null field
 * to an empty string, so callers never receive null.
 */
package ricoh.rxop.rxinst;

class AppInfo {
	private String targetVersion = null;
	private String type = null;
	private String productId = null;
	private String subApp = null;
	private String uiExist = null;
	private String arch = null;
	private String destination = null;
	private String name = null;

	/**
	 * Set once in the static block and checked against the start of subApp in the constructor.
	 */
	private static final String prefix;

	// decodes the obfuscated prefix
	static {
		// Each character is XORed with a key picked by its index modulo 5, cycling 50, 36, 47, 41,
		// 106; for example, index 6 gives 6 % 5 = 1, so key 36.
		char[] chars = "".toCharArray();
		int i = 0;
		do {
			int key;
			switch (i % 5) {
			case 0:
				key = 50;
				break;
			case 1:
				key = 36;
				break;
			case 2:
				key = 47;
				break;
			case 3:
				key = 41;
				break;
			default:
				key = 106;
				break;
			}
			chars[i] ^= key;
			i++;
		} while (i < chars.length);
		prefix = new String(chars).intern();
	}

	public AppInfo(String _targetVersion, String _type, String _productId,
			String _subApp, String _uiExist, String _arch, String _destination) {
		targetVersion = _targetVersion;
		type = _type;
		productId = _productId;
		subApp = _subApp;
		uiExist = _uiExist;
		arch = _arch;
		destination = _destination;

		// subApp must be non-null here because startsWith is called on it, so name is never null
		// once construction finishes.
		if (subApp.startsWith(prefix)) {
			name = subApp.substring(2);
		} else {
			name = subApp;
		}
	}

	public String getTargetVersion() {
		return null == targetVersion ? "" : targetVersion;
	}
	public String getType() {
		return null == type ? "" : type;
	}
	public String getProductId() {
		return null == productId ? "" : productId;
	}
    public String getSubApp() {
    	return null == subApp ? "" : subApp;
    }
	public String getUiExist() {
		return null == uiExist ? "" : uiExist;
	}
	public String getArch() {
		return null == arch ? "" : arch;
	}
	public String getDestination() {
		return null == destination ? "" : destination;
	}
	public String getName() {
		return null == name ? "" : name;
	}
}
