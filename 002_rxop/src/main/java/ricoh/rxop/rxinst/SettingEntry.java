package ricoh.rxop.rxinst;

import org.apache.log4j.Logger;

/** A setting an app's descriptor declares. */
final class SettingEntry {

	private final String setting;
	private final String constraints;
	private final String key;
	private final String fieldType;
	private final String defValue;
	private final String fieldValue;
	private final String extraInfo;

	SettingEntry(String setting, String constraints, String key, String fieldType, String defValue,
			String fieldValue, String extraInfo) {
		this.setting = setting;
		this.constraints = constraints;
		this.key = key;
		this.fieldType = fieldType;
		this.defValue = defValue;
		this.fieldValue = fieldValue;
		this.extraInfo = extraInfo;
	}

	String getKey() {
		return key;
	}

	void debug(Logger logger) {
		logger.debug("setting " + setting + " constraints=" + constraints + " key=" + key + " fieldType="
				+ fieldType + " defValue=" + defValue + " fieldValue=" + fieldValue + " extraInfo=" + extraInfo);
	}
}
