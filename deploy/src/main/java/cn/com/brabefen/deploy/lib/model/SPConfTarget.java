/*
 * Base for deploy targets that change device ServiceProgram values. Subclasses implement conf and
 * antiConf and call spConf, which opens an SPManager with the device's IP and credentials and
 * applies each map through RXOPUtil.setSP under the given ACL.
 */
package cn.com.brabefen.deploy.lib.model;

import cn.com.brabefen.deploy.lib.util.DeployException;
import cn.com.brabefen.deploy.lib.util.RXOPUtil;

import java.io.IOException;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import ricoh.rxop.rxsp.SPManager;
import ricoh.rxop.rxsp.ServiceProgram;

public abstract class SPConfTarget extends AbstractDeployTarget {
	private static Log logger = LogFactory.getLog(SPConfTarget.class);
	
	public abstract boolean conf(RDeviceInfo device) throws DeployException;
	
	public abstract boolean antiConf(RDeviceInfo device) throws DeployException;
	
	/**
	 * Returns only the result of the last setSP call, and false when no maps are passed. An
	 * IOException in the try becomes DeployException 50005 with the same message.
	 */
	protected boolean spConf(RDeviceInfo device, String acl, HashMap<ServiceProgram, String>... spMaps) throws DeployException{
		boolean result = false;
		SPManager spManager = null;
		try {
			spManager = SPManager.create(device.getIp(), device.getAdmin(), device.getPassword());
			for(HashMap<ServiceProgram, String> spMap : spMaps){
				result = RXOPUtil.setSP(spManager, acl, spMap);
				logger.info("["+device.getIp()+"] Set SP: SUCCESS.");
			}
		} catch (IOException e) {
			logger.error("["+device.getIp()+"] SPManager create failed. ErrCode: "+e.getMessage());
			throw new DeployException(50005, e.getMessage());
		}
		return result;
	}


}
