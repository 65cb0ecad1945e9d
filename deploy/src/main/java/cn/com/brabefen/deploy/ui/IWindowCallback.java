package cn.com.brabefen.deploy.ui;

/**
 * 对话框回调函数
 */
public interface IWindowCallback {
	
	/**
	 * 刷新
	 */
	public void update();
}
