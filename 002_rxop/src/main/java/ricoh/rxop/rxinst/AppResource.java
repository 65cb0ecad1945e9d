package ricoh.rxop.rxinst;

import org.apache.log4j.Logger;

/** A resource an app's descriptor requests, or one of its parameter files. */
final class AppResource {

	private final String name;
	private final String className;
	private final String callTiming;
	private final boolean parameterFile;

	AppResource(String name, String className, String callTiming) {
		this(name, className, callTiming, false);
	}

	AppResource(String name, String className, String callTiming, boolean parameterFile) {
		this.name = name;
		this.className = className;
		this.callTiming = callTiming;
		this.parameterFile = parameterFile;
	}

	void debug(Logger logger) {
		logger.debug("resource name=" + name + " class=" + className + " callTiming=" + callTiming
				+ " parameterFile=" + parameterFile);
	}
}
