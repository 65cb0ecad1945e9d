/*
 * Step that reads the device's attributes and then its firmware list into the RDeviceInfo object,
 * and marks the device unreachable when the first read fails.
 */
package cn.com.brabefen.deploy.lib.action;

import cn.com.brabefen.deploy.lib.model.RDeviceInfo;
import cn.com.brabefen.deploy.lib.util.DeployException;

import ricoh.rxop.rxcommon.RxopException;
import ricoh.rxop.rxcommon.StatusCode;
import ricoh.rxop.rxfw.FirmwareDeviceException;
import ricoh.rxop.rxfw.RicohDeviceFirmware;
import ricoh.rxop.rxfw.RicohFwDevice;
import ricoh.rxop.rxinst.RicohJavaDevice;

/**
 * execute get information from the MFP
 */
public class ObtainDeviceInfoAction extends AbstractDeployAction {

	public ObtainDeviceInfoAction(RDeviceInfo device) {
		super(device);
		this.type = DPActionType.OBTAIN_INFO;
	}

	@Override
	protected void run() throws DeployException {
		// get machine attributes from mfp
		try {
			RicohJavaDevice rDevice = this.device.getRicohJavaDevice();
			this.device.updateAllFromDevice(rDevice);
		} catch (RxopException e) {
			// Only a failure in this first contact marks the device unreachable; its status code
			// is kept as the log's fail reason and becomes the message of the 20001 exception.
			this.device.setIsreachable(false);
			StatusCode code = e.getStatusCode();
			this.device.getLog().setFailReason(code);
			throw new DeployException(20001, code.toString());
		}

		// get FM firmware from mfp
		try {
			// A firmware read failure (20002) leaves the device marked reachable, because the
			// attribute read has already succeeded.
			this.device.setIsreachable(true);
			RicohFwDevice.setProtocol(1);
			RicohFwDevice rDevice = RicohFwDevice.CreateDevice(this.device.getIp(), this.device.getPassword());
			RicohDeviceFirmware[] fws = rDevice.getFirmwareInfo();
			this.device.setFws(fws);
		} catch (FirmwareDeviceException e) {
			throw new DeployException(20002,e.getMessage());
		}
		System.out.println(this.device.toString());
	}
}
