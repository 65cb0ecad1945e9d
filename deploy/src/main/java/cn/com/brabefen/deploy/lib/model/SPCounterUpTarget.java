/*
 * Sets the COUNTER_UP_TIMING ServiceProgram to "1" on conf and back to "0" on antiConf, through
 * spConf with the ACL from RXOPUtil.getRxspCounterAcl. Each method first writes the log as RUNNING
 * under its own target name. It writes SUCCESS only when spConf reports true.
 */
package cn.com.brabefen.deploy.lib.model;

import cn.com.brabefen.deploy.lib.util.DeployException;
import cn.com.brabefen.deploy.lib.util.LogUtil;
import cn.com.brabefen.deploy.lib.util.RXOPUtil;

import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import ricoh.rxop.rxsp.ServiceProgram;

public class SPCounterUpTarget extends SPConfTarget{
	private static Log logger = LogFactory.getLog(SPCounterUpTarget.class);

	// COUNTER UP SP Set
	private static HashMap<ServiceProgram, String> COUNTER_UP_TIMING = new HashMap<ServiceProgram, String>();
	private static HashMap<ServiceProgram, String> COUNTER_UP_TIMING_DEFAULT = new HashMap<ServiceProgram, String>();

	static {
		COUNTER_UP_TIMING.put(ServiceProgram.COUNTER_UP_TIMING, "1");
		COUNTER_UP_TIMING_DEFAULT.put(ServiceProgram.COUNTER_UP_TIMING, "0");
	}


	@Override
	public boolean conf(RDeviceInfo device) throws DeployException {
		device.getLog().setTargetName("出纸计数器");
		device.getLog().setDpState(DeployState.RUNNING);
		LogUtil.write(device.getLog(),device.getIp());
		boolean isSuccess = false;
		String acl = RXOPUtil.getRxspCounterAcl();
		// conf returns true whatever spConf returns, so only a DeployException signals failure to
		// the caller; antiConf does the same.
		isSuccess = spConf(device, acl, COUNTER_UP_TIMING);
		if(isSuccess){
			device.getLog().setDpState(DeployState.SUCCESS);
			LogUtil.write(device.getLog(),device.getIp());
		}
		return true;
	}

	@Override
	public boolean antiConf(RDeviceInfo device) throws DeployException {
		device.getLog().setTargetName("出纸计数器还原");
		device.getLog().setDpState(DeployState.RUNNING);
		LogUtil.write(device.getLog(),device.getIp());
		boolean isSuccess = false;
		String acl = RXOPUtil.getRxspCounterAcl();
		isSuccess = spConf(device, acl, COUNTER_UP_TIMING_DEFAULT);
		if(isSuccess){
			device.getLog().setDpState(DeployState.SUCCESS);
			LogUtil.write(device.getLog(),device.getIp());
		}
		return true;
	}

}
