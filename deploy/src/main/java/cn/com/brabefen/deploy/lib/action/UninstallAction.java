/*
 * Step that checks device support with varify() and then uninstalls each target listed in the
 * shared deploy metadata, in list order.
 */
package cn.com.brabefen.deploy.lib.action;

import cn.com.brabefen.deploy.lib.control.DeployMetaData;
import cn.com.brabefen.deploy.lib.model.RDeviceInfo;
import cn.com.brabefen.deploy.lib.model.UninstallTarget;
import cn.com.brabefen.deploy.lib.util.DeployException;

import java.util.ArrayList;

/**
 * execute uninstall java packages
 */
public class UninstallAction extends AbstractDeployAction {

	public UninstallAction(RDeviceInfo device) {
		super(device);
		this.type = DPActionType.UNINSTALL;
	}

	@Override
	protected void run() throws DeployException {
		this.varify();

		// get uninstall apps
		ArrayList<UninstallTarget> uninstalls = DeployMetaData.getInstance().getUninstalls();
		if (uninstalls == null || uninstalls.size() == 0) {
			return;
		}

		for (UninstallTarget uninstall : uninstalls) {
			uninstall.unInstall(this.device);
			try {
				// Ten-second pause after each target, the last one included; an interrupt only
				// cuts the pause short and the loop continues.
				Thread.sleep(10*1000);
			} catch (InterruptedException e) {
			}
		}
	}
}
