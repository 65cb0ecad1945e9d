// A plain value holder but for logDetails, a declaration only: used only by ZipListWriter and ArchiveSplitter, whose strings were emptied in the first commit, so they cannot load, and by DeviceLogger.logInstallFile, which nothing calls.
package ricoh.rxop.rxinst;

import java.io.File;

import org.apache.log4j.Logger;

/** One file an install sends to a device: the install information written for one part of an app. */
class InstallFile {

	private File info;
	private final RicohJavaDeviceAppType appType;
	private final boolean primary;

	InstallFile(File info) {
		this(info, null, false);
	}

	InstallFile(File info, RicohJavaDeviceAppType appType) {
		this(info, appType, false);
	}

	InstallFile(File info, boolean primary) {
		this(info, null, primary);
	}

	private InstallFile(File info, RicohJavaDeviceAppType appType, boolean primary) {
		this.info = info;
		this.appType = appType;
		this.primary = primary;
	}

	File getInfo() {
		return info;
	}

	RicohJavaDeviceAppType getAppType() {
		return appType;
	}

	boolean isPrimary() {
		return primary;
	}

	/** Lets go of the file once a split part holds it. */
	void release() {
		info = null;
	}

	void logDetails(Logger logger) {
	}
}
