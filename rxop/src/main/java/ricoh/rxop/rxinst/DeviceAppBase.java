// Declarations only: used only by AppListParser and XmlAppConfigReader, whose strings were emptied in the first commit, so they cannot load.
package ricoh.rxop.rxinst;

import org.kxml2.kdom.Document;

/** An XML document about a device's apps, read from a config source. */
abstract class DeviceAppBase implements AppDescriptor {

	DeviceAppBase(ConfigSource config) {
	}

	Document getDocument() {
		throw new UnsupportedOperationException();
	}

	String getConfigLocation() {
		throw new UnsupportedOperationException();
	}

	String getListLocation() {
		throw new UnsupportedOperationException();
	}

	String getSecondaryLocation() {
		throw new UnsupportedOperationException();
	}

	String getContentLocation() {
		throw new UnsupportedOperationException();
	}

	String getLocation() {
		throw new UnsupportedOperationException();
	}

	String getType() {
		throw new UnsupportedOperationException();
	}

	String getVersion() {
		throw new UnsupportedOperationException();
	}

	String getName() {
		throw new UnsupportedOperationException();
	}
}
