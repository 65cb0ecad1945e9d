/*
 * Step that applies or reverts the SP custom-auth and counter-up settings on a device, as chosen
 * by isDeploy, while the RxspServlet app is present on it. run() first makes sure the app is
 * installed from a zip under resource/rxop/ and, unless the device is VM-less, started. It then
 * loads the trust store, runs the auth target and then the counter target, and finally stops the
 * app and turns off its autostart on non-VM-less devices. productid and isVMLess are filled in by
 * initRxspServlet() and read by the start and stop helpers, so those helpers must run after it.
 */
package cn.com.brabefen.deploy.lib.action;

import cn.com.brabefen.deploy.lib.model.RDeviceInfo;
import cn.com.brabefen.deploy.lib.model.SPCounterUpTarget;
import cn.com.brabefen.deploy.lib.model.SPCustomAuthTarget;
import cn.com.brabefen.deploy.lib.util.DPConstant;
import cn.com.brabefen.deploy.lib.util.DeployException;
import cn.com.brabefen.deploy.lib.util.RXOPUtil;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import ricoh.rxop.rxcommon.RxopException;
import ricoh.rxop.rxcommon.StatusCode;
import ricoh.rxop.rxinst.AppZipFile;
import ricoh.rxop.rxinst.RetryHandler;
import ricoh.rxop.rxinst.RicohJavaDevice;
import ricoh.rxop.rxinst.RicohJavaDeviceApp;

/**
 * execute SP configuration
 */
public class SPConfAction extends AbstractDeployAction {

	private static Log logger = LogFactory.getLog(SPConfAction.class);

	
	/**
	 * true applies the settings with conf(); false reverts them with antiConf().
	 */
	protected boolean isDeploy = true;

	private String productid;
	
	private boolean isVMLess = false;

	public SPConfAction(RDeviceInfo device,boolean isDeploy) {
		super(device);
		this.type = DPActionType.SP_CONFIG;
		this.isDeploy = isDeploy;
	}

	@Override
	protected void run() throws DeployException {
		//启动RxspServlet
		initRxspServlet();
		//本地保存证书
		RXOPUtil.loadTrustStore();
		// Only code inside this try is covered by the finally: a failure in initRxspServlet() or
		// loadTrustStore() skips stopRxspServlet().
		try {
			//SDK核心验证
			SPCustomAuthTarget spAuthTarget = new SPCustomAuthTarget();

			if (isDeploy) {
				spAuthTarget.conf(device);
			} else {
				spAuthTarget.antiConf(device);
			}
			//DCS CounterUp
			SPCounterUpTarget spCounterUpTarget = new SPCounterUpTarget();
			// The counter setting runs only if the auth setting did not throw.
			if (isDeploy) {
				spCounterUpTarget.conf(device);
			} else {
				spCounterUpTarget.antiConf(device);
			}
		} finally {
			// stopped also when a setting fails
			stopRxspServlet();
		}
	}

	private void initRxspServlet() throws DeployException {

		this.device.getLog().setTargetName("Rxsp Servlet");
		RicohJavaDevice rDevice = null;
		try {
			// A VM-less device gets a different product ID, and this class neither starts nor
			// stops the app on it.
			this.isVMLess = this.device.isVMLess();
			if(this.isVMLess){
				logger.info("[" + this.device.getIp() + "] " + "rxspServlet" + " is VM Less Machine!!!");
				this.productid = DPConstant.RXSPSERVLET_SOP_PRODUCTID;
			}else{
				this.productid = DPConstant.RXSPSERVLET_PRODUCTID;
			}
			logger.info("[" + this.device.getIp() + "] " + "rxspServlet" + " install rxspservlet:"+this.productid);
			AppZipFile installAzf = findAvaServletApp(this.productid);
			// When no matching zip exists in resource/rxop/, the step ends with 50001 before the
			// device is contacted.
			if (installAzf == null) {
				throw new DeployException(50001, "Can't find RxspServlet install package.");
			}
			rDevice = this.device.getRicohJavaDevice();
			boolean isAlreadyInstalled = checkServletAppInstalled(rDevice, this.productid, installAzf.getVersion());
			// Installs only when no app on the device has both this product ID and this version
			// (case-insensitive), so a differing version triggers a new install.
			if (!isAlreadyInstalled) {
				installRxspServlet(rDevice, installAzf);
			} else {
				logger.info("[" + this.device.getIp() + "] " + "rxspServlet" + " is already installed");
			}
		} catch (RxopException e) {
			e.printStackTrace();
			throw new DeployException(50002, "Install RxspServlet fail." + e.getStatusCode());
		}
		// Reached only when the block above completed, so rDevice is set.
		startRxspServlet(rDevice);
	}

	private AppZipFile findAvaServletApp(String productid) throws DeployException {

		// Relative path, resolved against the process's working directory.
		File rxspDir = new File("resource/rxop/");
		File[] files = rxspDir.listFiles();


		AppZipFile installAzf = null;
		// missing or unreadable directory: no package found
		if (files == null) {
			return installAzf;
		}
		// The first zip whose product ID matches wins; File.listFiles() guarantees no order, so
		// with several matching zips the choice is not fixed.
		for (File file : files) {

			String path = file.getAbsolutePath();
			// The extension check is case-insensitive, so .ZIP files are loaded too.
			if (path.toLowerCase().endsWith(".zip")) {
				AppZipFile azf = RXOPUtil.loadApp(path);
				if (productid.equals(azf.getProductID())) {
					installAzf = azf;
					break;
				}
			}
		}

		return installAzf;
	}

	private boolean checkServletAppInstalled(RicohJavaDevice rDevice, String productID, String version) {
		boolean isAlreadyInstalled = false;
		try {
			RicohJavaDeviceApp apps[] = rDevice.getAppInfo();
			String ip = this.device.getIp();
			if (apps == null || apps.length == 0) {
				return isAlreadyInstalled;
			} else {
				for (RicohJavaDeviceApp app : apps) {
					if (productID.equals(app.getProductID()) && version.equalsIgnoreCase(app.getVersion())) {
						isAlreadyInstalled = true;
						logger.info("[" + ip + "] " + "rxspServlet" + " is already installed");
						break;
					}
				}
			}
		} catch (RxopException e) {
			// A failed app query counts as not installed, which leads to an install attempt.
			e.printStackTrace();
		}
		return isAlreadyInstalled;
	}

	private void installRxspServlet(RicohJavaDevice rDevice, AppZipFile azf) throws DeployException {
		String ip = this.device.getIp();
		try {
			RetryHandler rh = rDevice.getCommunicationRetryHandler();
			rh = new RetryHandler(1, 60000, true, true);
			rDevice.setCommunicationRetryHandler(rh);
			rDevice.install(azf, false);
		} catch (RxopException e) {
			e.printStackTrace();
			// An install failure is reported as 30006, with the device's status code as the
			// message.
			throw new DeployException(30006, e.getStatusCode().toString());
		}
	}

	private void startRxspServlet(RicohJavaDevice rDevice) throws DeployException {
		//非虚拟机,直接退出.
		if(this.isVMLess){
			return;
		}
		// Up to three attempts, each preceded by a 5-second pause, so a device that never starts
		// costs about 15 seconds before 50003 is thrown.
		int retry = 3;
		boolean start = false;

		while (!start && retry > 0) {
			try {
				Thread.sleep(5 * 1000);
			} catch (InterruptedException e1) {
				// An interrupt ends the current pause early but the attempts go on; the restored
				// interrupt flag makes later sleeps return at once.
				Thread.currentThread().interrupt();
			}
			retry--;
			try {
				rDevice.startApplication(productid);
				start = true;
			} catch (RxopException e) {
				// An app that is already running counts as started; any other error uses up one
				// attempt.
				if (e.getStatusCode() == StatusCode.APPLICATION_ALREADY_ACTIVE) {
					start = true;
					break;
				}
			}
		}

		if (!start) {
			throw new DeployException(50003,"StartUp RxspServlet fail.");
		}
	}

	private void stopRxspServlet() {
		//非虚拟机,直接退出.
		if(this.isVMLess){
			return;
		}
		RicohJavaDevice rDevice = null;
		try {
			rDevice = this.device.getRicohJavaDevice();
		} catch (RxopException e) {
			e.printStackTrace();
		}
		if (rDevice == null) {
			logger.warn("[" + this.device.getIp() + "] " + "rxspServlet" + " Stop Fail<Can not connect it>.");
			return;
		}

		// Two attempts; each calls stop and then disables autostart, and a failure in either one
		// retries both.
		int retry = 2;
		boolean result = false;
		while (!result && retry >= 1) {
			retry--;
			try {
				// With no product ID recorded, nothing is sent and the pass counts as success.
				if (this.productid != null && !this.productid.trim().isEmpty()) {
					rDevice.stopApplication(this.productid);
					rDevice.setApplicationAutoStart(this.productid, false);
					
				}
				result = true;
			} catch (RxopException e) {
				e.printStackTrace();
			}
		}
		if (result) {
			logger.info("[" + this.device.getIp() + "] " + "rxspServlet" + " is stopped.");
			logger.info("[" + this.device.getIp() + "] " + "rxspServlet" + " AutoStart OFF.");
		} else {
			logger.warn("[" + this.device.getIp() + "] " + "rxspServlet" + " Stop|AutoStart Fail");
		}
	}

	private void uninstallRxspServlet() {
		RicohJavaDevice rDevice = null;
		try {
			rDevice = this.device.getRicohJavaDevice();
		} catch (RxopException e) {
			e.printStackTrace();
		}
		if (rDevice == null) {
			logger.warn("[" + this.device.getIp() + "] " + "rxspServlet" + " Stop Fail<Can not connect it>.");
			return;
		}

		int retry = 2;
		boolean result = false;
		while (!result && retry >= 1) {
			retry--;
			try {

				if (this.productid != null && !this.productid.trim().isEmpty()) {

					rDevice.uninstall(this.productid);
				}
				result = true;
			} catch (RxopException e) {
				e.printStackTrace();
			}
		}
		if (result) {
			logger.info("[" + this.device.getIp() + "] " + "rxspServlet" + " is uninstalled.");
		} else {
			logger.warn("[" + this.device.getIp() + "] " + "rxspServlet" + " Stop|AutoStart Fail");
		}
	}
}
