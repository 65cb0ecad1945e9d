/*
 * Step that registers the device with a server: the server IP given to the constructor is passed
 * to a RegisterMFPTarget, which performs the registration in run().
 */
package cn.com.brabefen.deploy.lib.action;

import cn.com.brabefen.deploy.lib.model.RDeviceInfo;
import cn.com.brabefen.deploy.lib.model.RegisterMFPTarget;
import cn.com.brabefen.deploy.lib.util.DeployException;

/**
 * execute register MFP with DeployServer
 */
public class RegisterMFPAction extends AbstractDeployAction {

	private String serverIP = "";
	
	public RegisterMFPAction(RDeviceInfo device,String serverIP) {
		super(device);
		this.type = DPActionType.REGISTER_MFP;
		this.serverIP = serverIP;
	}

	@Override
	protected void run() throws DeployException {
		RegisterMFPTarget target = new RegisterMFPTarget(this.serverIP);
		target.register(this.device);
	}
}
