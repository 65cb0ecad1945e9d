/*
 * Lists the lifecycle states of a deployment step; toString returns each state's Chinese label,
 * with NONE giving an empty string.
 */
package cn.com.brabefen.deploy.lib.model;

public enum DeployState {

	NONE(""),
	QUEUE("排队"),
	RUNNING("处理中"),
	SUCCESS("成功"),
	FAIL("失败"),
	CANCEL("取消处理");
	
	private String data;
	
	DeployState(String data) {
		this.data = data;
	}
	
	@Override
	public String toString() {
		return this.data;
	}
	
}
