package cn.com.brabefen.deploy.lib.action;

import cn.com.brabefen.deploy.lib.control.DeployMetaData;
import cn.com.brabefen.deploy.lib.model.InstallTarget;
import cn.com.brabefen.deploy.lib.model.RDeviceInfo;
import cn.com.brabefen.deploy.lib.util.DeployException;

import java.util.ArrayList;

/**
 * execute install java packages
 */
public class InstallAction extends AbstractDeployAction {
	public InstallAction(RDeviceInfo device) {
		super(device);
		this.type = DPActionType.INSTALL;
	}

	@Override
	protected void run() throws DeployException {
		this.varify();

		//获取安装包信息
		ArrayList<InstallTarget> installs = DeployMetaData.getInstance().getInstalls();
		// A null or empty package list ends the step as a success.
		if (installs == null || installs.size() == 0) {
			return;
		}
		for (InstallTarget install : installs) {
			install.install(this.device);
			try {
				// Waits one minute (1 * 60 * 1000 ms) after each package, including the last. An
				// interrupt ends the step as a failure.
				Thread.sleep(1 * 60 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
				throw new DeployException(30006, "Install interrupted.");
			}
		}
	}
}
