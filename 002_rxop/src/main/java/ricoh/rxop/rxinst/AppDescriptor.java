package ricoh.rxop.rxinst;

import org.apache.log4j.Logger;

/** What an app's descriptor tells of the app. */
interface AppDescriptor {

	/** Writes the descriptor's content to the logger. */
	void debug(Logger logger);
}
