// A plain value holder but for debug, a declaration only: used only by AppConfig, whose strings (XPath expressions, labels) were emptied in the first commit, so it cannot read a descriptor.
package ricoh.rxop.rxinst;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/** An action group an app's descriptor requests, with its alternates. */
final class ActionGroup {

	private final List<AppInfo> alternates = new ArrayList<AppInfo>();

	ActionGroup(String tag, String group, String purpose) {
	}

	List<AppInfo> getAlternates() {
		return alternates;
	}

	void debug(Logger logger) {
	}
}
