/*
 * Applies or reverts a fixed set of service-program authentication values on a device through the
 * inherited spConf, using the ACL string from RXOPUtil.getRxspAuthAcl. conf passes the
 * admin-authentication "on" map and the customized-authentication "on" map. antiConf passes the
 * customized "off" map, the user-authentication "off" map and the admin "off" map. Both methods
 * mark the device log RUNNING first and SUCCESS only when spConf reports success.
 */
package cn.com.brabefen.deploy.lib.model;

import cn.com.brabefen.deploy.lib.util.DeployException;
import cn.com.brabefen.deploy.lib.util.LogUtil;
import cn.com.brabefen.deploy.lib.util.RXOPUtil;

import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import ricoh.rxop.rxsp.ServiceProgram;

public class SPCustomAuthTarget extends SPConfTarget
{
	private static Log logger = LogFactory.getLog(SPCustomAuthTarget.class);

	/**
	 * Each map pairs a service program with the string value to write for it; the maps are filled
	 * once in the static block and only read afterwards.
	 */
	private static HashMap < ServiceProgram, String > ADMIN_AUTH_USER_ON = new HashMap < ServiceProgram, String > ();
	private static HashMap < ServiceProgram, String > ADMIN_AUTH_USER_OFF = new HashMap < ServiceProgram, String > ();
	private static HashMap < ServiceProgram, String > CUSTOMIZE_AUTH_ON = new HashMap < ServiceProgram, String > ();
	private static HashMap < ServiceProgram, String > CUSTOMIZE_AUTH_OFF = new HashMap < ServiceProgram, String > ();

	/**
	 * Only antiConf uses this map, and conf has no matching "on" map, so conf never writes this
	 * program.
	 */
	private static HashMap < ServiceProgram, String > USER_CUS_AUTH_OFF = new HashMap < ServiceProgram, String > ();
	
	
	static
	{
		ADMIN_AUTH_USER_ON.put(ServiceProgram.ADMINISTRATOR_AUTHENTICATION_MANAGEMENT__USER_ADMINISTRATOR_AUTHENTICATION_SETTING, "1");

		// CUSTOMIZE_AUTH_ON and CUSTOMIZE_AUTH_OFF use the same four programs as keys, so antiConf
		// overwrites each customized value that conf wrote.
		CUSTOMIZE_AUTH_ON.put(ServiceProgram.ACCESS_CONTROL__DEFAULT_DOCUMENT_ACL, "3");
		CUSTOMIZE_AUTH_ON.put(ServiceProgram.ACCESS_CONTROL__EXT_AUTH_DETAIL, "00100001");
		CUSTOMIZE_AUTH_ON.put(ServiceProgram.ACCESS_CONTROL__SDK_CERTIFICATION_DEVICE, "00000001");
		CUSTOMIZE_AUTH_ON.put(ServiceProgram.ACCESS_CONTROL__DETAIL_OPTION, "00000001");

		ADMIN_AUTH_USER_OFF.put(ServiceProgram.ADMINISTRATOR_AUTHENTICATION_MANAGEMENT__USER_ADMINISTRATOR_AUTHENTICATION_SETTING, "0");
		USER_CUS_AUTH_OFF.put(ServiceProgram.USER_AUTHENTICATION_MANAGEMENT, "0");
		CUSTOMIZE_AUTH_OFF.put(ServiceProgram.ACCESS_CONTROL__DEFAULT_DOCUMENT_ACL, "0");
		CUSTOMIZE_AUTH_OFF.put(ServiceProgram.ACCESS_CONTROL__EXT_AUTH_DETAIL, "00000000");
		CUSTOMIZE_AUTH_OFF.put(ServiceProgram.ACCESS_CONTROL__SDK_CERTIFICATION_DEVICE, "00000000");
		CUSTOMIZE_AUTH_OFF.put(ServiceProgram.ACCESS_CONTROL__DETAIL_OPTION, "00000000");
	}
	

	@Override
	public boolean conf(RDeviceInfo device) throws DeployException
	{
		device.getLog().setTargetName("自定义认证");
		device.getLog().setDpState(DeployState.RUNNING);
		LogUtil.write(device.getLog(),device.getIp());
		boolean isSuccess = false;
		
		String acl = RXOPUtil.getRxspAuthAcl();
		
		// The maps are passed with the admin setting first and the customized settings second;
		// antiConf passes its maps in the opposite order.
		isSuccess = spConf(device, acl, ADMIN_AUTH_USER_ON, CUSTOMIZE_AUTH_ON);

		// A false result leaves the log entry in RUNNING, and the method still returns true.
		if (isSuccess){
			device.getLog().setDpState(DeployState.SUCCESS);
			LogUtil.write(device.getLog(),device.getIp());
		}
		return true;
	}

	@Override
	public boolean antiConf(RDeviceInfo device) throws DeployException
	{
		device.getLog().setTargetName("认证还原");
		device.getLog().setDpState(DeployState.RUNNING);
		LogUtil.write(device.getLog(),device.getIp());
		boolean isSuccess = false;
		String acl = RXOPUtil.getRxspAuthAcl();
		
		// The user-authentication "off" map is passed between the customized and admin maps, and
		// only on this path.
		isSuccess = spConf(device, acl, CUSTOMIZE_AUTH_OFF, USER_CUS_AUTH_OFF, ADMIN_AUTH_USER_OFF);
		
		if (isSuccess){
			device.getLog().setDpState(DeployState.SUCCESS);
			LogUtil.write(device.getLog(),device.getIp());
		}
		return true;
	}
	
}
