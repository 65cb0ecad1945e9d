// A plain value holder but for debug, a declaration only: used only by PanelProfile, whose strings (XPath expressions, marker, secret) were emptied in the first commit, so it cannot read a profile.
package ricoh.rxop.rxinst;

import org.apache.log4j.Logger;

/** An app a panel profile lists. */
final class ProfileApp {

	private final String name;
	private final String uuid;
	private final String version;
	private final RicohJavaDeviceAppType type;

	ProfileApp(String name, String uuid, String version, String vendor, String description, String url,
			RicohJavaDeviceAppType type, String target) {
		this.name = name;
		this.uuid = uuid;
		this.version = version;
		this.type = type;
	}

	String getName() {
		return name;
	}

	String getUuid() {
		return uuid;
	}

	String getVersion() {
		return version;
	}

	RicohJavaDeviceAppType getType() {
		return type;
	}

	void debug(Logger logger) {
	}
}
