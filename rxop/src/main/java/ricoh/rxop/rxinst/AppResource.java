// Declarations only: used only by AppConfig, whose strings (XPath expressions, labels) were emptied in the first commit, so it cannot read a descriptor.
package ricoh.rxop.rxinst;

import org.apache.log4j.Logger;

/** A resource an app's descriptor requests, or one of its parameter files. */
final class AppResource {

	AppResource(String name, String className, String callTiming) {
	}

	AppResource(String name, String className, String callTiming, boolean parameterFile) {
	}

	void debug(Logger logger) {
	}
}
