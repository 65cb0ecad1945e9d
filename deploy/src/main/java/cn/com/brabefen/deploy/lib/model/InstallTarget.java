/*
 * Installs a Java application package onto a device through the rxop library. A constructor reads
 * the product ID, version and name either from a package path or from an already loaded
 * AppZipFile. install reloads the package from path, rejects unsupported products, runs the device
 * install operation with a five-minute wait and then interprets the outcome. When the operation
 * ends neither succeeded nor failed, checkAppInstalled looks for the same product and version on
 * the device. The device log moves from RUNNING to SUCCESS only on a confirmed install.
 */
package cn.com.brabefen.deploy.lib.model;

import cn.com.brabefen.deploy.lib.control.DeployMetaData;
import cn.com.brabefen.deploy.lib.util.DeployException;
import cn.com.brabefen.deploy.lib.util.LogUtil;
import cn.com.brabefen.deploy.lib.util.RXOPUtil;

import java.util.concurrent.Callable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import ricoh.rxop.rxcommon.RxopException;
import ricoh.rxop.rxinst.AppZipFile;
import ricoh.rxop.rxinst.RicohJavaDevice;
import ricoh.rxop.rxinst.RicohJavaDeviceApp;
import ricoh.rxop.rxinst.rxOperation;

public class InstallTarget extends AbstractDeployTarget {
	
	private static Log logger = LogFactory.getLog(InstallTarget.class);
	
	private String path;
	
	private String productId;
	
	private String version;

	/**
	 * The fields are set only when loading succeeds; a load failure is logged and the same
	 * DeployException is rethrown.
	 */
	public InstallTarget(String path) throws DeployException {
		try {
			AppZipFile azf = RXOPUtil.loadApp(path);
			this.path = path;
			this.productId = azf.getProductID();
			this.version = azf.getVersion();
			this.name = azf.getName();
			
		} catch (DeployException e) {
			logger.error("Create InstallTarget from path:" + path
					+ " failed: " + e.getMessage());
			throw e;
		}
	}
	
	// 直接用AppZipFile对象创建
	public InstallTarget(AppZipFile azf) {
		// Takes the values from the given package without reloading it; path is taken from the
		// package's file.
		this.path = azf.getFile().getPath();
		this.productId = azf.getProductID();
		this.version = azf.getVersion();
		this.name = azf.getName();
	}

	public boolean install(RDeviceInfo device) throws DeployException {
		
		device.getLog().setTargetName(name);
		device.getLog().setDpState(DeployState.RUNNING);	
		
		String ip = device.getIp();
		
		LogUtil.write(device.getLog(), ip);

		// The package is reloaded from path on every call, so changes to the file between
		// construction and install take effect.
		AppZipFile azf = RXOPUtil.loadApp(path);
		
	
		// A missing or unsupported package fails with 30003 before any contact with the device.
		if (azf == null || !DeployMetaData.getInstance().isSupportApp(azf.getProductID())) {
			throw new DeployException(30003, "Not Supported App");
		}
		
		// FIXME 需要同时检查已经安装的版本是高还是低 暂时不检查
		boolean isInstalled = false;
		try {
			
			RicohJavaDevice rDevice = device.getRicohJavaDevice();
			rxOperation op = rDevice.installOp(azf);
			// Waits at most 5*60*1000 = 300000 ms, i.e. five minutes, for the operation.
			op.block(5*60*1000);
			if (op.succeeded()) {
				logger.info("[" + ip + "] Install " + name + " SUCCESS.");
				isInstalled = true;
			} else if (op.failed()) {
				Throwable e = op.getException();
				logger.error("[" + ip + "] Install " + name + "failed." + e.getMessage());
				throw new DeployException(30006, e.getMessage());
			} else {
				// Neither succeeded nor failed within the wait: the operation is killed and the
				// device's app list decides the result.
				op.kill();
				
				isInstalled = checkAppInstalled(device);
				// 无法拿到状态，进行装证是否装成功
				if (!isInstalled) {
					logger.error("[" + ip + "] Install " + name + "failed. TimeOut");
					throw new DeployException(30006, "Install failed. Timeout.");
				} else {
					logger.info("[" + ip + "] Install " + name + " SUCCESS.");
				}
				
			}
			
		} catch (RxopException e) {
			// A device error is reported as 30006 carrying the rxop status code text.
			throw new DeployException(30006, e.getStatusCode().toString());
		} catch (Exception e) {
			// The DeployException thrown inside the try also lands here and is rewrapped as 30006
			// with the same message. As a result install returns true whenever it returns at all,
			// and throws otherwise.
			throw new DeployException(30006, e.getMessage());
		} 
		
		if (isInstalled) {
			device.getLog().setDpState(DeployState.SUCCESS);	
			LogUtil.write(device.getLog(), ip);
		}
		
		return isInstalled;
	}

	
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
	
	/**
	 * Reports true only when some installed app has this productId and exactly this version
	 * string; an rxop error while listing counts as not installed.
	 */
	private boolean checkAppInstalled(RDeviceInfo device) {
		boolean isInstalled = false;
		RicohJavaDeviceApp[] remoteApps;
		try {
			RicohJavaDevice rDevice = device.getRicohJavaDevice();
			remoteApps = rDevice.getAppInfo();
			int remotAppsCount = remoteApps.length;
			for (int i=0; i<remotAppsCount; i++) {						
				if (productId != null && productId.equals(remoteApps[i].getProductID())) {
					if (version.equals(remoteApps[i].getVersion())) {
						isInstalled = true;
						break;
					}
				}
			}
		} catch (RxopException e) {
			e.printStackTrace();
		}
		
		return isInstalled;
	}
	
	// 安装的Callable
	private class InstallCallable implements Callable<Boolean> {

		private RDeviceInfo device;
		
		private AppZipFile azf; 
		
		public InstallCallable(RDeviceInfo device, AppZipFile azf) {
			this.device = device;
			this.azf = azf;
		}
		
		/**
		 * Installs synchronously through rDevice.install and returns TRUE when that call returns.
		 * It rethrows rxop errors, and gives FALSE only if no device object was obtained.
		 */
		@Override
		public Boolean call() throws Exception {
			RicohJavaDevice rDevice = null;
			try {
				rDevice = device.getRicohJavaDevice();
			} catch (RxopException e) {
				e.printStackTrace();
				throw e;
			}
			Boolean result = Boolean.FALSE;
			if (rDevice != null) {
				try {
					rDevice.install(azf);	
					result = Boolean.TRUE;
				} catch (RxopException e) {
					e.printStackTrace();
					throw e;
				}
			}
			return result;
		}
		
	}

}
