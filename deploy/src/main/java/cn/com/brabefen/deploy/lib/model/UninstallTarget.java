/*
 * Removes a program, identified by productId, from a device through the RicohJavaDevice that
 * RDeviceInfo supplies. unInstall marks the device log RUNNING, tries the uninstall, then logs
 * SUCCESS or FAIL. A failed uninstall ends in DeployException 40001 carrying the last status code.
 * An RxopException from obtaining the device object ends in 20001 instead. productId has to be set
 * through setProductId before unInstall runs.
 */
package cn.com.brabefen.deploy.lib.model;

import cn.com.brabefen.deploy.lib.util.DeployException;
import cn.com.brabefen.deploy.lib.util.LogUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import ricoh.rxop.rxcommon.RxopException;
import ricoh.rxop.rxinst.RicohJavaDevice;

public class UninstallTarget extends AbstractDeployTarget
{

	private static Log logger = LogFactory.getLog(UninstallTarget.class);
	/**
	 * Passed unchanged to the device's uninstall call; it is null until setProductId is called.
	 */
	private String productId;

	/**
	 * 卸载一个服务程序
	 * @param device 设备信息
	 * @return 卸载成功返回true
	 * @throws DeployException 卸载成功返回true，失败抛出异常
	 */
	public boolean unInstall(RDeviceInfo device) throws DeployException
	{
		boolean result = false;
		device.getLog().setTargetName(name);
		device.getLog().setDpState(DeployState.RUNNING);
		LogUtil.write(device.getLog(),device.getIp());
		RicohJavaDevice rDevice = null;
		// Keeps the most recent RxopException from the retry loop, so its status code can become
		// the failure message.
		RxopException rootException = null;
		try
		{
			// The uninstall failures are caught inside the loop, so this call is the one that can
			// reach the outer catch and produce code 20001.
			rDevice = device.getRicohJavaDevice();
			// first uninstall
			int retryTime = 2;
			// Makes at most 2 attempts, with a 3 second pause after each failed one; an interrupt
			// during the pause ends them. Only the last failure is kept for the error message.
			while(!result && retryTime > 0)
			{
				retryTime--;
				try
				{
					rDevice.uninstall(this.productId);
					result = true;
				} catch (RxopException e)
				{
					e.printStackTrace();
					rootException = e;
					logger.warn("[" + device.getIp() + "] Uninstall "+name+" Fail."+ e.getStatusCode());
					try
					{
						Thread.sleep(3000);
					} catch (InterruptedException e1)
					{
						// Restores the interrupt flag for the caller. Result stays false, so the
						// FAIL branch follows.
						Thread.currentThread().interrupt();
						break;
					}
				}
			}

		} catch (RxopException e)
		{
			e.printStackTrace();
			throw new DeployException(20001, e.getStatusCode().toString());
		}

		if(result)
		{
			device.getLog().setDpState(DeployState.SUCCESS);
			LogUtil.write(device.getLog(),device.getIp());
		}
		else
		{
			device.getLog().setDpState(DeployState.FAIL);
			LogUtil.write(device.getLog(),device.getIp());
			String msg = "Uninstall Fail.";
			if(rootException != null)
			{
				msg = "" + rootException.getStatusCode();
			}
			// FAIL is written to the log before throwing. A normal return therefore always returns
			// true.
			throw new DeployException(40001, msg);
		}

		return result;
	}

	public String getProductId()
	{
		return productId;
	}

	public void setProductId(String productId)
	{
		this.productId = productId;
	}

}
