// Declarations only: used only by Configurator, whose strings were emptied in the first commit, so it cannot load.
package ricoh.rxop.rxconf;

import java.io.IOException;

/** Reads and changes a device's own settings, as JSON, for a configurator. */
class DeviceSettingsAccessor {

	/**
	 * Keeps neither argument; every instance behaves the same and holds no device connection.
	 */
	DeviceSettingsAccessor(Configurator configurator, Object target) {
	}

	/**
	 * The getters here throw UnsupportedOperationException instead of returning JSON, so no caller
	 * gets a string back, empty or otherwise.
	 */
	String getCardReaderSetting() throws IOException {
		throw new UnsupportedOperationException();
	}

	/**
	 * The JSON text is never parsed, so malformed input gives no parse error here.
	 */
	void setCardReaderSetting(String json) throws IOException {
		throw new UnsupportedOperationException();
	}

	String getFunctionPriority(String name) throws IOException {
		throw new UnsupportedOperationException();
	}

	/**
	 * The setters likewise throw UnsupportedOperationException before they use the value, user or
	 * password; a null Boolean or null credentials fail the same way.
	 */
	void setFunctionPriority(String name, Boolean priority, String user, String password) throws IOException {
		throw new UnsupportedOperationException();
	}

	String getHomeScreenIconSettings(String name) throws IOException {
		throw new UnsupportedOperationException();
	}

	void setHomeScreenIconSetting(String name, Boolean visible, String user, String password) throws IOException {
		throw new UnsupportedOperationException();
	}

	String getFunctionHomeKey(String name) throws IOException {
		throw new UnsupportedOperationException();
	}

	/**
	 * The setting object is never read, so a null setting fails the same way as any other.
	 */
	void setFunctionHomeKey(FunctionHomeKeySetting setting, String user, String password) throws IOException {
		throw new UnsupportedOperationException();
	}

	String getCustomAuth() throws IOException {
		throw new UnsupportedOperationException();
	}

	void setCustomAuth(String json) throws IOException {
		throw new UnsupportedOperationException();
	}

	String getCustomizableLauncher() throws IOException {
		throw new UnsupportedOperationException();
	}

	void setCustomizableLauncher(String json) throws IOException {
		throw new UnsupportedOperationException();
	}
}
