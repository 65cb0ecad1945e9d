package ricoh.rxop.rxsp;

/**
 * The service-program (SP) settings the library reads and writes. A setting holds either a number
 * or a row of eight switches, written as a bit string such as "00100001".
 */
public enum ServiceProgram {
	COUNTER_UP_TIMING(false),
	ADMINISTRATOR_AUTHENTICATION_MANAGEMENT__USER_ADMINISTRATOR_AUTHENTICATION_SETTING(false),
	ACCESS_CONTROL__DEFAULT_DOCUMENT_ACL(false),
	ACCESS_CONTROL__EXT_AUTH_DETAIL(true),
	ACCESS_CONTROL__SDK_CERTIFICATION_DEVICE(true),
	ACCESS_CONTROL__DETAIL_OPTION(true),
	USER_AUTHENTICATION_MANAGEMENT(false);

	private final boolean bits;

	ServiceProgram(boolean bits) {
		this.bits = bits;
	}

	public String getName() {
		return name();
	}

	/** True when the value is a bit string, false when it is a number. */
	boolean isBits() {
		return bits;
	}
}
