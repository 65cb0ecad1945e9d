package ricoh.rxop.rxcommon;

/** The operation panel a device has. */
public enum PanelType {
	PANEL_UNKNOWN, PANEL_STANDARD, PANEL_WIDE, PANEL_SMART;

	/** The panel type of that name, or PANEL_UNKNOWN. */
	public static PanelType getPanelType(String name) {
		for (PanelType type : values()) {
			if (type.name().equals(name)) {
				return type;
			}
		}
		return PANEL_UNKNOWN;
	}
}
