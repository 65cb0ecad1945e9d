// A plain value holder but for debug, a declaration only: used only by AppConfig, whose strings (XPath expressions, labels) were emptied in the first commit, so it cannot read a descriptor.
package ricoh.rxop.rxinst;

import org.apache.log4j.Logger;

/** A setting an app's descriptor declares. */
final class SettingEntry {

	private final String key;

	SettingEntry(String setting, String constraints, String key, String fieldType, String defValue,
			String fieldValue, String extraInfo) {
		this.key = key;
	}

	String getKey() {
		return key;
	}

	void debug(Logger logger) {
	}
}
