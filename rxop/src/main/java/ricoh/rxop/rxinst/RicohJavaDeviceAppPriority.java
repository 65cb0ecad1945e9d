// Declarations only: used only by AppListParser and XmlAppConfigReader, whose strings were emptied in the first commit, so they cannot load.
package ricoh.rxop.rxinst;

/** An app's priority on a device. */
final class RicohJavaDeviceAppPriority {

	private RicohJavaDeviceAppPriority() {
	}

	static RicohJavaDeviceAppPriority parse(String text) {
		throw new UnsupportedOperationException();
	}

	static RicohJavaDeviceAppPriority fromString(String text) {
		throw new UnsupportedOperationException();
	}
}
