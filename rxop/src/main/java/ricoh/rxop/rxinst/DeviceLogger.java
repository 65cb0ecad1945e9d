/*
 * Routes a device's messages to a log4j logger. Fatal, error, warn and info calls first pass the
 * message to the device's recordMessage, then write it to the logger only when the device reports
 * logging on or RicohJavaDevice.controlFlag is set. Debug, trace and descriptor calls skip the
 * recording but use the same check.
 */
package ricoh.rxop.rxinst;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import ricoh.rxop.rxcommon.RxopException;
import ricoh.rxop.rxcommon.StatusCode;

final class DeviceLogger {
	private RicohJavaDevice device = null;
	private Logger logger = null;
	private final static String errorPrefix;

	DeviceLogger(RicohJavaDevice device, Logger logger) {
		this.device = device;
		this.logger = logger;
	}

	void logFatal(String s) {
		// The message is recorded before the logging check, so the device keeps it even while
		// logging is off.
		device.recordMessage(s);
		if (!RicohJavaDevice.controlFlag) {
			if (!device.isLogging()) {
				return;
			}
		}

		logger.fatal(s);
	}

	void logError(String s) {
		device.recordMessage(s);
		if (!RicohJavaDevice.controlFlag) {
			if (!device.isLogging()) {
				return;
			}
		}

		logger.error(s);
	}

	void logWarn(String s) {
		device.recordMessage(s);
		if (!RicohJavaDevice.controlFlag) {
			if (!device.isLogging()) {
				return;
			}
		}

		logger.warn(s);
	}

	void logInfo(String s) {
		device.recordMessage(s);
		if (!RicohJavaDevice.controlFlag) {
			if (!device.isLogging()) {
				return;
			}
		}

		logger.info(s);
	}

	void logDebug(String s) {
		if (!RicohJavaDevice.controlFlag) {
			if (!device.isLogging()) {
				return;
			}
		}

		logger.debug(s);
	}

	void logTrace(String s) {
		if (!RicohJavaDevice.controlFlag) {
			if (!device.isLogging()) {
				return;
			}
		}

		logger.trace(s);
	}

	void logDescriptor(AppDescriptor descriptor) {
		if (!RicohJavaDevice.controlFlag) {
			if (!device.isLogging()) {
				return;
			}
		}

		descriptor.debug(logger);
	}

	/**
	 * Unlike the other methods, this ignores controlFlag. Any exception from logDetails becomes an
	 * RxopException with UNKNOWN status, the device's IP and errorPrefix followed by the exception
	 * message.
	 */
	void logInstallFile(InstallFile iFile) throws RxopException {
		if (device.isLogging()) {
			try {

				iFile.logDetails(logger);

			} catch (Exception ex) {
				throw new RxopException(StatusCode.UNKNOWN, device.getIP(),
						new StringBuffer().append(errorPrefix).append(ex.getMessage()).toString(),
						ex);

			}
		}
	}

	Logger getLogger() {
		return logger;
	}

	void setLogLevel(Level level) {
		if (!RicohJavaDevice.controlFlag) {
			if (logger == null) {
				return;
			}
		}

		logger.setLevel(level);
	}

	static {
		// errorPrefix is built by XORing each char with the five-value key, cycling through the
		// key by index modulo five.
		final char array[] = "".toCharArray();
		final int key[] = { 90, 49, 125, 27, 91 };
		for (int i = 0; i < array.length; i++) {
			array[i] ^= key[i % key.length];
		}

		errorPrefix = new String(array).intern();
	}

}// end:DeviceLogger
