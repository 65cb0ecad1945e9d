// Declarations only: implemented only by AppConfig, PanelBase and DeviceAppBase, whose strings were emptied in the first commit, so none of them can read a document, and taken only by DeviceLogger.logDescriptor, which nothing calls.
package ricoh.rxop.rxinst;

import org.apache.log4j.Logger;

/** What an app's descriptor tells of the app. */
interface AppDescriptor {

	/** Writes the descriptor's content to the logger. */
	void debug(Logger logger);
}
