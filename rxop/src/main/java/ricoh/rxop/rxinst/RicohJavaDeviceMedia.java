// A plain value holder but for isAvailable, a declaration only: its one caller, ZipListWriter, cannot load because its strings were emptied in the first commit.
package ricoh.rxop.rxinst;

import org.apache.log4j.Logger;

/** A storage partition of a device, as its panel profile lists it. */
final class RicohJavaDeviceMedia {

	private final String name;
	private final String mount;
	private final String freeSpace;

	RicohJavaDeviceMedia(String name, String mount, String freeSpace) {
		this.name = name;
		this.mount = mount;
		this.freeSpace = freeSpace;
	}

	String getName() {
		return name;
	}

	String getMount() {
		return mount;
	}

	String getFreeSpace() {
		return freeSpace;
	}

	boolean isAvailable() {
		throw new UnsupportedOperationException();
	}

	void debug(Logger logger) {
		logger.debug("media name=" + name + " mount=" + mount + " freeSpace=" + freeSpace);
	}
}
