package ricoh.rxop.rxinst;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/** An action group an app's descriptor requests, with its alternates. */
final class ActionGroup {

	private final String tag;
	private final String group;
	private final String purpose;
	private final List<AppInfo> alternates = new ArrayList<AppInfo>();

	ActionGroup(String tag, String group, String purpose) {
		this.tag = tag;
		this.group = group;
		this.purpose = purpose;
	}

	List<AppInfo> getAlternates() {
		return alternates;
	}

	void debug(Logger logger) {
		logger.debug("action group tag=" + tag + " group=" + group + " purpose=" + purpose + " alternates="
				+ alternates.size());
	}
}
