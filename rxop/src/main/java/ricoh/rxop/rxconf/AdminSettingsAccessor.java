// Declarations only: used only by Configurator, whose strings were emptied in the first commit, so it cannot load.
package ricoh.rxop.rxconf;

import java.io.IOException;

/** Reads and changes a device's administrator settings for a configurator. */
class AdminSettingsAccessor {

	/**
	 * Keeps neither argument, so an instance holds no device or configurator state and all
	 * instances behave the same.
	 */
	AdminSettingsAccessor(Configurator configurator, Object target) {
	}

	/**
	 * This getter and each one below throw UnsupportedOperationException, which is unchecked,
	 * before any I/O, so callers that catch only IOException will see it pass through.
	 */
	AdminAccountSettings getAdminAccountSettings() throws IOException {
		throw new UnsupportedOperationException();
	}

	AdminAuthSettings getAdminAuthSettings() throws IOException {
		throw new UnsupportedOperationException();
	}

	StatusSettings getStatusSettings() throws IOException {
		throw new UnsupportedOperationException();
	}

	SnmpSettings getSnmpSettings() throws IOException {
		throw new UnsupportedOperationException();
	}

	DateTimeSettings getDateTimeSettings() throws IOException {
		throw new UnsupportedOperationException();
	}

	IPv4Settings getIPv4Settings() throws IOException {
		throw new UnsupportedOperationException();
	}

	InterfaceSettings getInterfaceSettings() throws IOException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Each enable and disable method here also throws UnsupportedOperationException at once, so no
	 * setting changes, whatever order they are called in.
	 */
	void enableCacAuthentication() throws IOException {
		throw new UnsupportedOperationException();
	}

	void enableCacUserAuthentication() throws IOException {
		throw new UnsupportedOperationException();
	}

	void enableCacAdministratorAuthentication() throws IOException {
		throw new UnsupportedOperationException();
	}

	void disableCacAuthentication() throws IOException {
		throw new UnsupportedOperationException();
	}

	void disableUserCacAuthentication() throws IOException {
		throw new UnsupportedOperationException();
	}

	void disableCacAdministratorAuthentication() throws IOException {
		throw new UnsupportedOperationException();
	}
}
