// Declarations only: used only by Configurator, whose strings were emptied in the first commit, so it cannot load.
package ricoh.rxop.rxconf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;

import org.apache.commons.httpclient.methods.multipart.Part;

/** Reads and writes a device's configuration for a configurator. */
class ConfigurationAccessor {

	/**
	 * Stores neither argument, so there is no open state for close() or the _api_ calls to share
	 * or depend on.
	 */
	ConfigurationAccessor(Configurator configurator, Object target) {
	}

	/**
	 * close() also throws UnsupportedOperationException, so calling it in a finally block replaces
	 * any exception thrown earlier in the try.
	 */
	void close() throws IOException {
		throw new UnsupportedOperationException();
	}

	/**
	 * This method and each _api_ method throw UnsupportedOperationException before they touch the
	 * parts, properties, file or output stream, so nothing is sent, written or read.
	 */
	void sendMultipartRequest(String name, Part[] parts) throws IOException {
		throw new UnsupportedOperationException();
	}

	Hashtable _api_getConfiguration(String keyName) throws IOException {
		throw new UnsupportedOperationException();
	}

	Hashtable _api_getApSettings() throws IOException {
		throw new UnsupportedOperationException();
	}

	void _api_setConfiguration(String keyName, Properties properties) throws IOException {
		throw new UnsupportedOperationException();
	}

	void _api_setApSettings(Properties properties) throws IOException {
		throw new UnsupportedOperationException();
	}

	void _api_mergeConfiguration(String target, Properties properties) throws IOException {
		throw new UnsupportedOperationException();
	}

	void _api_readFile(String keyName, String fileName, FileOutputStream out) throws IOException {
		throw new UnsupportedOperationException();
	}

	void _api_writeFile(String keyName, String fileName, File file) throws IOException {
		throw new UnsupportedOperationException();
	}
}
