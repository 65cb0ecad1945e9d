package ricoh.rxop.rxinst;

import org.apache.log4j.Logger;

/** An app a panel profile lists. */
final class AppConfig2 {

	private final String name;
	private final String uuid;
	private final String version;
	private final String vendor;
	private final String description;
	private final String url;
	private final RicohJavaDeviceAppType type;
	private final String target;

	AppConfig2(String name, String uuid, String version, String vendor, String description, String url,
			RicohJavaDeviceAppType type, String target) {
		this.name = name;
		this.uuid = uuid;
		this.version = version;
		this.vendor = vendor;
		this.description = description;
		this.url = url;
		this.type = type;
		this.target = target;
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
		logger.debug("app name=" + name + " uuid=" + uuid + " version=" + version + " vendor=" + vendor
				+ " description=" + description + " url=" + url + " type=" + type + " target=" + target);
	}
}
