/*
 * Lists outcome categories of a deployment; toString returns each category's Chinese label instead
 * of the constant name.
 */
package cn.com.brabefen.deploy.lib.model;

public enum DeployFailReason {

	ERR_NONE("成功"),
	ERR_OTHER("其他"),
	ERR_AUTH("认证异常"),
	ERR_NETWORK("网络异常");
	
	private String data;
	
	DeployFailReason(String data) {
		this.data = data;
	}
	
	@Override
	public String toString() {
		return this.data;
	}
	
}
