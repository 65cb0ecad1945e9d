/*
 * Applies or reverts five device configuration targets on one device as a single action. The
 * constructor fixes the action type and the direction. run() builds all five targets, then calls
 * conf on each when deploying, or antiConf on each otherwise.
 */
package cn.com.brabefen.deploy.lib.action;

import cn.com.brabefen.deploy.lib.model.RDeviceInfo;
import cn.com.brabefen.deploy.lib.model.WimAuthConfTarget;
import cn.com.brabefen.deploy.lib.model.WimPrintBasicConfTarget;
import cn.com.brabefen.deploy.lib.model.WimScannerBasicConfTarget;
import cn.com.brabefen.deploy.lib.model.WimSopPanelConfTarget;
import cn.com.brabefen.deploy.lib.model.WimTrackingConfTarget;
import cn.com.brabefen.deploy.lib.util.DeployException;

public class WimConfAction extends AbstractDeployAction {

	protected boolean isDeploy = true;

	public WimConfAction(RDeviceInfo device, boolean isDeploy) {
		super(device);
		type = DPActionType.WIM_CONFIG;
		this.isDeploy = isDeploy;
	}

	@Override
	protected void run() throws DeployException {
		WimAuthConfTarget wimAuth = new WimAuthConfTarget(device);
		WimTrackingConfTarget wimTrack = new WimTrackingConfTarget(device);
		WimSopPanelConfTarget wimSop = new WimSopPanelConfTarget();
		WimPrintBasicConfTarget wimPrint = new WimPrintBasicConfTarget();
		WimScannerBasicConfTarget wimScanner = new WimScannerBasicConfTarget();

		if (isDeploy) {
			wimAuth.conf(device);
			wimTrack.conf(device);
			wimPrint.conf(device);
			wimScanner.conf(device);
			wimSop.conf(device);
		} else {
			// Reverting calls the tracking target before the auth target, which is the reverse of
			// the deploy order for those two. The other three targets keep the same order in both
			// branches.
			wimTrack.antiConf(device);
			wimAuth.antiConf(device);
			wimPrint.antiConf(device);
			wimScanner.antiConf(device);
			wimSop.antiConf(device);
		}
	}

}
