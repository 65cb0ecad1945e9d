package ricoh.rxop.rxcommon;

/**
 * Why a device call failed. The device names the code in its error answers; the library adds
 * DEVICE_NOT_REACHABLE when no answer comes.
 */
public enum StatusCode {
	UNKNOWN,
	DEVICE_NOT_REACHABLE,
	AUTHENTICATION_EXCEPTION,
	APPLICATION_ALREADY_ACTIVE,
	APPLICATION_NOT_ACTIVE,
	APPLICATION_NOT_INSTALLED,
	INVALID_PACKAGE,
	INVALID_PARAMETER;

	/**
	 * The code of that name, or UNKNOWN for a name this library does not know.
	 */
	public static StatusCode fromName(String name) {
		for (StatusCode code : values()) {
			if (code.name().equals(name)) {
				return code;
			}
		}
		return UNKNOWN;
	}
}
