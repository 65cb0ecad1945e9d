/*
 * Base for every deployment step run against one device. A subclass sets its step type in its
 * constructor and supplies run(). Callers invoke action(), which wraps run() with start, success
 * and failure records written through LogUtil under the device IP. The hooks fill in the device's
 * log entry field by field before each write. varify() is a shared precondition check that the
 * install and uninstall steps call from their run().
 */
package cn.com.brabefen.deploy.lib.action;

import cn.com.brabefen.deploy.lib.control.DeployMetaData;
import cn.com.brabefen.deploy.lib.model.DeployLog;
import cn.com.brabefen.deploy.lib.model.DeployState;
import cn.com.brabefen.deploy.lib.model.RDeviceInfo;
import cn.com.brabefen.deploy.lib.util.DeployException;
import cn.com.brabefen.deploy.lib.util.LogUtil;

public abstract class AbstractDeployAction {

	protected RDeviceInfo device;
	/**
	 * Starts as OTHER; each subclass constructor overwrites it before action() can run, and its
	 * label appears in every log message.
	 */
	protected DPActionType type = DPActionType.OTHER;

	public AbstractDeployAction(RDeviceInfo device) {
		if (device == null)
			throw new NullPointerException("RDeviceInfo is null.");
		this.device = device;
	}

	/**
	 * 在Action执行前操作
	 */
	protected void before() {
		DeployLog log = this.device.getLog();
		log.setDatetime(System.currentTimeMillis());
		log.setActionType(this.type);
		log.setDpState(DeployState.RUNNING);
		log.setTargetName("-");
		log.setMsg(" -----------------------开始: " + this.type
				+ " -----------------------");
		LogUtil.write(log, this.device.getIp());
	}

	/**
	 * Action执行异常时操作
	 */
	protected void error(String msg) {
		// Unlike before() and after(), this does not set the target name, so the entry carries
		// whatever target name the log object already holds.
		DeployLog log = this.device.getLog();
		log.setDatetime(System.currentTimeMillis());
		log.setDpState(DeployState.FAIL);
		log.setMsg(" -----------------------异常: " + this.type + " !!" + msg);
		LogUtil.write(log, this.device.getIp());
	}

	/**
	 * Action执行后操作
	 */
	protected void after() {
		DeployLog log = this.device.getLog();
		log.setDatetime(System.currentTimeMillis());
		log.setDpState(DeployState.SUCCESS);
		log.setTargetName("-");
		log.setMsg(" -----------------------结束: " + this.type
				+ " -----------------------");
		LogUtil.write(log, this.device.getIp());
	}

	protected abstract void run() throws DeployException;

	/**
	 * action执行<br>
	 * 有异常时,同时写入日志<br>
	 * 重新throw异常
	 */
	public void action() throws DeployException {
		// after() runs only when run() finishes without a DeployException; on one, error() records
		// the message and the same exception is rethrown. Other exception types skip both error()
		// and after().
		try {
			this.before();
			this.run();
			this.after();
		} catch (DeployException de) {
			this.error(de.getMessage());
			throw de;
		}
	}

	/**
	 * Never returns false: an unsupported device ends in a DeployException, 30004 for a non-SOP
	 * panel (checked first), then 30005 when the device code is not in the metadata's supported
	 * list.
	 */
	public boolean varify() throws DeployException {

		boolean isSop = this.device.isSOPPanel();
		if (!isSop) {
			throw new DeployException(30004, "Not SOP Machine");
		}
		boolean isSupportMFP = DeployMetaData.getInstance()
				.isSupportMFPType(device.getDeviceCode());
		if (!isSupportMFP) {
			throw new DeployException(30005, "Not Supported Machine");
		}
		return true;

	}
}
