// Declarations only: used only by AppConfig, whose strings (XPath expressions, labels) were emptied in the first commit, so it cannot read a descriptor.
package ricoh.rxop.rxinst;

import org.apache.log4j.Logger;

/** A parameter an app's descriptor declares. */
final class ParameterEntry {

	ParameterEntry(String name, String className) {
	}

	void debug(Logger logger) {
	}
}
