/*
 * Fluent set of on/off options for install mode and the JVM, SP and UP configuration steps, stored
 * as Boolean values in a map under fixed keys. Each setter returns this so calls can be chained,
 * and each getter falls back to true when its option was never set.
 */
package cn.com.brabefen.deploy.lib.action;

import java.util.HashMap;
import java.util.Map;

public class DPActionParam {

	// install空间参数定义
	private final boolean INSTALL_MODE_NORMAL = true;
	private final boolean INSTALL_MODE_OVERWRITE = false;

	// JVMConf空间参数定义
	private final boolean ENABLE = true;
	private final boolean DISABLE = false;

	private final String INSTALL_MODE = "installMode";
	private final String JVM_CONFIG = "jvmConf";
	private final String SP_CONFIG = "spConf";
	private final String UP_CONFIG  ="upConf";

	private Map<String, Boolean> params = new HashMap<String, Boolean>();

	public DPActionParam() {
	}

	public DPActionParam setNormalInstall(boolean isNormalInstall) {
		params.put(INSTALL_MODE, isNormalInstall);
		return this;
	}

	public DPActionParam setJvmConf(boolean isEnable) {
		params.put(JVM_CONFIG, isEnable);
		return this;
	}
	
	public DPActionParam setSPConf(boolean isEnable) {
		params.put(SP_CONFIG, isEnable);
		return this;
	}

	public DPActionParam setUPConf(boolean isEnable) {
		params.put(UP_CONFIG, isEnable);
		return this;
	}
	/**
	 * Example: new DPActionParam().setNormalInstall(false) gives false here, while
	 * isJvmConfEnable() on the same object still gives true because its key is absent.
	 */
	public boolean isNormalInstallMode() {
		Boolean value = params.get(INSTALL_MODE);
		if (value == null) {
			return INSTALL_MODE_NORMAL;
		} else {
			return value;
		}
	}

	public boolean isJvmConfEnable() {
		Boolean value = params.get(JVM_CONFIG);
		if (value == null) {
			return this.ENABLE;
		} else {
			return value;
		}
	}

	public boolean isSPConfEnable() {
		Boolean value = params.get(SP_CONFIG);
		if (value == null) {
			return this.ENABLE;
		} else {
			return value;
		}
	}
	
	public boolean isUPConfEnable() {
		Boolean value = params.get(UP_CONFIG);
		if (value == null) {
			return this.ENABLE;
		} else {
			return value;
		}
	}
}
