package ricoh.rxop.rxinst;

import org.apache.log4j.Logger;

/** A parameter an app's descriptor declares. */
final class ParameterEntry {

	private final String name;
	private final String className;

	ParameterEntry(String name, String className) {
		this.name = name;
		this.className = className;
	}

	void debug(Logger logger) {
		logger.debug("parameter name=" + name + " class=" + className);
	}
}
