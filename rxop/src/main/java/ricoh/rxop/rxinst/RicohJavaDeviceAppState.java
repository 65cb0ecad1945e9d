// Declarations only: used only by AppListParser and XmlAppConfigReader, whose strings were emptied in the first commit, so they cannot load.
package ricoh.rxop.rxinst;

/** An app's state on a device. */
final class RicohJavaDeviceAppState {

	private RicohJavaDeviceAppState() {
	}

	static RicohJavaDeviceAppState parse(String text) {
		throw new UnsupportedOperationException();
	}

	static RicohJavaDeviceAppState fromString(String text) {
		throw new UnsupportedOperationException();
	}
}
