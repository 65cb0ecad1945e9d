package ricoh.rxop.rxinst;

/** The kind of a device app. */
public enum RicohJavaDeviceAppType {
	XLET, SERVLET, HYBRID, SMART_OPERATION;

	/** The type of that name, ignoring case; XLET for any other text. */
	public static RicohJavaDeviceAppType fromString(String name) {
		for (RicohJavaDeviceAppType type : values()) {
			if (type.name().equalsIgnoreCase(name)) {
				return type;
			}
		}
		return XLET;
	}
}
