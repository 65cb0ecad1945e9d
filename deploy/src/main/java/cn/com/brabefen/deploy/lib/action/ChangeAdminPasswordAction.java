/*
 * Step that sets the device's administrator password: the value given to the constructor is
 * wrapped in an AdminPwdConfTarget, which performs the change when run() is driven through
 * action().
 */
package cn.com.brabefen.deploy.lib.action;

import cn.com.brabefen.deploy.lib.model.AdminPwdConfTarget;
import cn.com.brabefen.deploy.lib.model.RDeviceInfo;
import cn.com.brabefen.deploy.lib.util.DeployException;

/**
 * execute change administrator password
 */
public class ChangeAdminPasswordAction extends AbstractDeployAction {

	private String newPassword = "";

	public ChangeAdminPasswordAction(RDeviceInfo device, String newPassword) {
		super(device);
		this.type = DPActionType.ADMIN_PWD;
		this.newPassword = newPassword;
	}

	@Override
	protected void run() throws DeployException {
		AdminPwdConfTarget target = new AdminPwdConfTarget(this.newPassword);
		target.conf(this.device);
	}

}
