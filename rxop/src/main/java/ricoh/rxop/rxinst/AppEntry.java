// Declarations only: used only by AppListParser and XmlAppConfigReader, whose strings were emptied in the first commit, so they cannot load.
package ricoh.rxop.rxinst;

import org.apache.log4j.Logger;

/** One app as an app list or an app's settings describe it. */
final class AppEntry {

	AppEntry(String version, String appId, String subApp, String subAppName, String entryInfo, String type,
			RicohJavaDeviceAppState state, RicohJavaDeviceAppPriority priority, String exists, String archType,
			String powerSet, String location, String extraInfo, String detailInfo, String auxInfo) {
	}

	String getAppId() {
		throw new UnsupportedOperationException();
	}

	boolean isEnabled() {
		throw new UnsupportedOperationException();
	}

	boolean isHidden() {
		throw new UnsupportedOperationException();
	}

	boolean isStartEnabled() {
		throw new UnsupportedOperationException();
	}

	boolean isStopEnabled() {
		throw new UnsupportedOperationException();
	}

	boolean isUninstallEnabled() {
		throw new UnsupportedOperationException();
	}

	boolean isUpdateEnabled() {
		throw new UnsupportedOperationException();
	}

	boolean isBackupEnabled() {
		throw new UnsupportedOperationException();
	}

	void debug(Logger logger) {
		throw new UnsupportedOperationException();
	}
}
