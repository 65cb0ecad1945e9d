/*
 * Kinds of deployment step, each carrying a display label that toString() returns, so log lines
 * built by string concatenation show the label rather than the constant name.
 */
package cn.com.brabefen.deploy.lib.action;

import java.util.HashMap;

public enum DPActionType {

	NONE(""),
	/**
	 * 获取打印机信息
	 */
	OBTAIN_INFO("获取打印机信息"),
	/**
	 * java堆栈设置
	 */
	JAVA_HEAP("Java配置"),
	/**
	 * java包安装
	 */
	INSTALL("安装"),
	/**
	 * java包卸载
	 */
	UNINSTALL("卸载"),

	/**
	 * SP配置
	 */
	SP_CONFIG("SP配置"),

	/**
	 * WIM配置
	 */
	WIM_CONFIG("WIM配置"),

	/**
	 * 重启打印机
	 */
	REBOOT("重启"),
	/**
	 * 安装并配置
	 */
	DEPLOY("安装并配置"),
	/**
	 * 卸载并恢复设置
	 */
	UNDEPLOY("卸载并恢复设置"),

	/**
	 * 配置打印机设置
	 */
	CONFIG("配置打印机设置"),

	/**
	 * 恢复打印机设置
	 */
	RECOVER("恢复打印机设置"),

	/**
	 * 修改打印机密码
	 */
	ADMIN_PWD("修改Admin密码"),

	/**
	 * 注册打印机
	 */
	REGISTER_MFP("注册打印机"),

	/**
	 * 其他
	 */
	OTHER("其他设置");

	private String data;
	/**
	 * Enum constants exist once per JVM, so this parameter object and the key/value map below are
	 * shared by every user of the same constant; a value set for one run stays visible to later
	 * ones until replaced.
	 */
	private DPActionParam actionParam;
	private HashMap<String, String> kvParam;
	
	DPActionType(String data) {
		this.data = data;
		this.kvParam = new HashMap<String, String>();
	}

	@Override
	public String toString() {
		return this.data;
	}

	public void setActionParam(DPActionParam actionParam) {
		this.actionParam = actionParam;
	}
	public DPActionParam getActionParam() {
		return this.actionParam;
	}
	
	/*存取额外参数*/
	public void setkvParam(String key,String value){
		this.kvParam.put(key, value);
	}
	
	/**
	 * Returns null for a key that was never stored.
	 */
	public String getkvParam(String key){
		return this.kvParam.get(key);
	}
	
	public static final String KEY_ADMIN_PWD = "ADMIN_NEW_PWD";
	public static final String KEY_REGISTER_MFP = "REGISTER_MFP";
	
}
