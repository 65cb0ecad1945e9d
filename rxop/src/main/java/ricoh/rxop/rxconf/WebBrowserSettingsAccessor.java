// Declarations only: used only by Configurator, whose strings were emptied in the first commit, so it cannot load.
package ricoh.rxop.rxconf;

import java.io.IOException;
import java.util.Properties;

/** Reads and changes a device's web browser settings and shortcuts for a configurator. */
class WebBrowserSettingsAccessor {

	WebBrowserSettingsAccessor(Configurator configurator, Object target) {
	}

	String getSettingsSpecifications() throws IOException {
		throw new UnsupportedOperationException();
	}

	void setSettings(Properties properties) throws IOException {
		throw new UnsupportedOperationException();
	}

	String getShortcutSpecifications() throws IOException {
		throw new UnsupportedOperationException();
	}

	void addShortcut(Properties properties) throws IOException {
		throw new UnsupportedOperationException();
	}

	void removeShortcut(Properties properties) throws IOException {
		throw new UnsupportedOperationException();
	}
}
