package ricoh.rxop.rxinst;

import org.apache.log4j.Logger;

/** One file an install sends to a device. */
class InstallFile {

	/** Writes what the file holds to the logger. */
	void logDetails(Logger logger) {
	}
}
