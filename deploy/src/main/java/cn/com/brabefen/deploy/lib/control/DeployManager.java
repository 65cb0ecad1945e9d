/*
 * Runs per-device printer operations through a shared thread pool: info refresh, install, deploy,
 * undeploy, config, recover, reboot, admin password change and server registration. doInThreadPool
 * marks every selected device as queued and creates a new executor. It then submits one Runnable
 * per device, picked by the action type. Each Runnable calls one static workflow method and prints
 * any DeployException it catches. A workflow runs action objects in sequence on one device, raises
 * the device log's progress between steps, and writes the log only after the last step succeeds.
 * shutdown() closes the executor once no worker is active.
 */
package cn.com.brabefen.deploy.lib.control;

import cn.com.brabefen.deploy.lib.action.ChangeAdminPasswordAction;
import cn.com.brabefen.deploy.lib.action.DPActionParam;
import cn.com.brabefen.deploy.lib.action.DPActionType;
import cn.com.brabefen.deploy.lib.action.InstallAction;
import cn.com.brabefen.deploy.lib.action.JavaHeapStackAction;
import cn.com.brabefen.deploy.lib.action.ObtainDeviceInfoAction;
import cn.com.brabefen.deploy.lib.action.RebootAction;
import cn.com.brabefen.deploy.lib.action.RegisterMFPAction;
import cn.com.brabefen.deploy.lib.action.SPConfAction;
import cn.com.brabefen.deploy.lib.action.UninstallAction;
import cn.com.brabefen.deploy.lib.action.WimConfAction;
import cn.com.brabefen.deploy.lib.model.DeployState;
import cn.com.brabefen.deploy.lib.model.RDeviceInfo;
import cn.com.brabefen.deploy.lib.util.DPConstant;
import cn.com.brabefen.deploy.lib.util.DeployException;
import cn.com.brabefen.deploy.lib.util.LogUtil;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@SuppressWarnings("unused")
public class DeployManager {

	private static Log logger = LogFactory.getLog(DeployManager.class);

	/**
	 * Eager singleton, created when the class loads, so getInstance only returns the existing
	 * object.
	 */
	private static DeployManager instance = new DeployManager();

	private DeployManager() {
	}

	public static synchronized DeployManager getInstance() {
		return instance;
	}

	/**
	 * Null until the first batch starts, and replaced by each accepted doInThreadPool call. A
	 * live, non-shutdown executor is what blocks a new batch.
	 */
	public ThreadPoolExecutor executor;


	/**
	 * Returns false and submits nothing when no device is selected or the previous executor is
	 * still live. Otherwise it returns true once the new pool is created.
	 */
	public boolean doInThreadPool(DPActionType actionType) {
		logger.debug(">>>>>>>>>>>>>>>>> 准备开始执行----"
);
		ArrayList<RDeviceInfo> devices = DeployMetaData.getInstance()
				.getSelectedDevices();
		if (devices.size() <= 0) {
			logger.warn("There is no MFP need operation.");
			return false;
		}
		// Idle threads time out, but that does not shut the executor down. An empty, finished pool
		// therefore still rejects a new batch until shutdown() has been called.
		if (executor != null && !executor.isShutdown()
				&& !executor.isTerminated()) {
			logger.warn("There is already task running. Please wait.");
			return false;
		}
		// Each device's log is reset and set to QUEUE before any task is submitted. Devices still
		// waiting for a free thread therefore already show as queued.
		for (RDeviceInfo rDeviceInfo : DeployMetaData.getInstance()
				.getSelectedDevices()) {
			rDeviceInfo.resetLog();
			rDeviceInfo.getLog().setDpState(DeployState.QUEUE);
		}
		
		// Core and maximum size are equal and the deque is unbounded, so at most POOL_CORE_SIZE
		// devices run at once and the rest wait. With a pool size of 4 and 10 devices, 6 tasks sit
		// in the queue.
		executor = new ThreadPoolExecutor(DPConstant.POOL_CORE_SIZE, DPConstant.POOL_CORE_SIZE, 5, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>());
		// Lets even core threads exit after 5 idle seconds, so a finished batch leaves no threads
		// behind.
		executor.allowCoreThreadTimeOut(true);

		// UNINSTALL and UNDEPLOY share UnDeployRunnable and differ only in the recover flag.
		// CONFIG and RECOVER share ConfigRunnable and differ in isDeploy: true applies settings,
		// false reverts them.
		switch (actionType) {
		case OBTAIN_INFO:
			for (int i = 0; i < devices.size(); i++) {
				UpdateRunnable runn = new UpdateRunnable(devices.get(i));
				executor.execute(runn);
			}
			break;
		case DEPLOY:
			for (int i = 0; i < devices.size(); i++) {
				DeployRunnable runn = new DeployRunnable(devices.get(i),
						actionType.getActionParam());
				executor.execute(runn);
			}
			break;
		case INSTALL:
			for (int i = 0; i < devices.size(); i++) {
				InstallRunnable runn = new InstallRunnable(devices.get(i),
						actionType.getActionParam());
				executor.execute(runn);
			}
			break;
		case UNINSTALL:
			for (int i = 0; i < devices.size(); i++) {
				// recover=false skips the WIM and SP revert, so the device is only uninstalled and
				// rebooted.
				UnDeployRunnable runn = new UnDeployRunnable(devices.get(i),
						false);
				executor.execute(runn);
			}
			break;
		case UNDEPLOY:
			for (int i = 0; i < devices.size(); i++) {
				UnDeployRunnable runn = new UnDeployRunnable(devices.get(i),
						true);
				executor.execute(runn);
			}
			break;
		case CONFIG:
			for (int i = 0; i < devices.size(); i++) {
				ConfigRunnable runn = new ConfigRunnable(devices.get(i),
						actionType.getActionParam(), true);
				executor.execute(runn);
			}
			break;
		case RECOVER:
			for (int i = 0; i < devices.size(); i++) {
				ConfigRunnable runn = new ConfigRunnable(devices.get(i),
						actionType.getActionParam(), false);
				executor.execute(runn);
			}
			break;
		case REBOOT:
			for (int i = 0; i < devices.size(); i++) {
				RebootRunnable runn = new RebootRunnable(devices.get(i));
				executor.execute(runn);
			}
			break;
		case ADMIN_PWD:
			// The password is read once from the action type, and every device's task gets the
			// same value.
			String newAdminPwd = actionType.getkvParam(DPActionType.KEY_ADMIN_PWD);
			for (int i = 0; i < devices.size(); i++) {
				ChangePwdRunnable runn = new ChangePwdRunnable(devices.get(i),
						newAdminPwd);
				executor.execute(runn);
			}
			break;
		case REGISTER_MFP:
			// The server address is read once and passed unchanged to every device's registration
			// task.
			String serverIP = actionType.getkvParam(DPActionType.KEY_REGISTER_MFP);
			for (int i = 0; i < devices.size(); i++) {
				RegisterMFPRunnable runn = new RegisterMFPRunnable(
						devices.get(i), serverIP);
				executor.execute(runn);
			}
			break;
		default:
			break;
		}

		return true;
	}

	/**
	 * Closes the executor only when no thread is running a task; otherwise it does nothing and the
	 * executor stays live. Any exception is swallowed.
	 */
	public void shutdown() {
		try {
			if (executor == null) {
				return;
			}
			// ThreadPoolExecutor reports this count as an approximation.
			int activeCount = executor.getActiveCount();
			if (activeCount < 1) {
				logger.debug("!!!!!!!!!!!!!!!!!! 全部执行完毕， 准备关闭操作----");
				int taskCount = (int) executor.getTaskCount();
				// Tasks that are still queued keep running after shutdown(); the executor only
				// stops accepting new ones.
				executor.shutdown();

			}
		} catch (Exception e) {
		}
	}

	/**
	 * Runs the password action, then the shared completion steps. A DeployException from the
	 * action propagates and skips the final log write.
	 */
	public static void changeAdminPwd(RDeviceInfo device, String newPassword)
			throws DeployException {
		System.out
				.println("---------------------- 修改管理员密码-----------------------------------");
		String ip = device.getIp();
		logger.info(" ---------- [" + ip
				+ "] Change Admin Password START.");
		ChangeAdminPasswordAction action = new ChangeAdminPasswordAction(
				device, newPassword);
		action.action();
		// Completion steps shared by every workflow: progress goes to 100, the message is cleared
		// and the log is written under the device IP. They are reached only if no earlier step
		// threw.
		device.getLog().setProgress(100);
		device.getLog().setMsg("");
		LogUtil.write(device.getLog(), ip);
		logger.info("---------- [" + ip + "] Change Admin Password SUCCESS ----------");
	}

	/**
	 * Refreshes the device info before registering and marks progress 50 between the two steps.
	 */
	public static void registerMFP(RDeviceInfo device, String serverIP)
			throws DeployException {
		System.out.println("---------- 向服务器注册打印机 ----------" + "serverIP="
				+ serverIP);
		String ip = device.getIp();
		logger.info("---------- [" + ip + "] Register MFP START ----------"
				+ "serverIP=" + serverIP);
		ObtainDeviceInfo(device);
		device.getLog().setProgress(50);
		RegisterMFPAction registerAction = new RegisterMFPAction(device,
				serverIP);
		registerAction.action();
		device.getLog().setProgress(100);
		device.getLog().setMsg("");
		LogUtil.write(device.getLog(), ip);
		logger.info("---------- [" + ip + "] Register MFP SUCCESS ----------");
	}

	public static void reboot(RDeviceInfo device) throws DeployException {
		System.out
				.println("---------------------- 重启打印机-----------------------------------");
		String ip = device.getIp();
		logger.info(" ---------- [" + ip + "] Reboot Device START.");
		RebootAction rebootAction = new RebootAction(device);
		rebootAction.action();
		device.getLog().setProgress(100);
		device.getLog().setMsg("");
		LogUtil.write(device.getLog(), ip);
		logger.info("---------- [" + ip + "] Reboot Device SUCCESS ----------");
	}

	/**
	 * Runs ObtainDeviceInfoAction directly. refreshDeviceInfo2 below does the same work through
	 * ObtainDeviceInfo, which adds start and success log lines; UpdateRunnable uses that variant.
	 */
	public static void refreshDeviceInfo(RDeviceInfo device)
			throws DeployException {
		String ip = device.getIp();
		logger.info(" ---------- [" + ip + "] Refresh Device Info START ----------");
		System.out
				.println("---------- 获取打印机信息 ----------");
		ObtainDeviceInfoAction obtainAction = new ObtainDeviceInfoAction(device);
		obtainAction.action();

		device.getLog().setProgress(100);
		device.getLog().setMsg("");
		LogUtil.write(device.getLog(), ip);
		logger.info("---------- [" + ip + "] Refresh Device Info SUCCESS ----------");
	}

	public static void refreshDeviceInfo2(RDeviceInfo device)
			throws DeployException {
		String ip = device.getIp();
		logger.info(" ---------- [" + ip + "] Refresh Device Info START ----------");
		System.out
				.println("---------- 获取打印机信息 ----------");
		ObtainDeviceInfo(device);
		device.getLog().setProgress(100);
		device.getLog().setMsg("");
		LogUtil.write(device.getLog(), ip);
		logger.info("---------- [" + ip + "] Refresh Device Info SUCCESS ----------");
	}

	/**
	 * Refreshes the info, then runs the optional JVM, SP and WIM steps as the parameter flags
	 * allow. Progress is set to 20, 30, 60 and 90 whether or not each step ran. The reboot always
	 * runs, even when every flag is off.
	 */
	public static void config(RDeviceInfo device, DPActionParam actionParam,
			boolean isDeploy) throws DeployException {
		String ip = device.getIp();
		logger.info("---------- [" + ip + "] Config START ----------");
		System.out
				.println("---------- 获取打印机信息 ----------");
		ObtainDeviceInfo(device);
		device.getLog().setProgress(20);
		if (actionParam.isJvmConfEnable()) {
			System.out
					.println("---------- 设置Java Heap ----------");
			JVMConf(device);
		}
		device.getLog().setProgress(30);
		if (actionParam.isSPConfEnable()) {
			System.out
					.println("---------- 获取、设置SP值 ----------");
			// isDeploy chooses the direction for both the SP and the WIM step: true applies the
			// values, false reverts them.
			SPConf(device, isDeploy);
		}
		device.getLog().setProgress(60);
		if (actionParam.isUPConfEnable()) {
			System.out
					.println("---------- 获取、设置WIM值 ----------");
			UPConf(device, isDeploy);
		}
		device.getLog().setProgress(90);
		System.out
				.println("---------- 重启打印机 ----------");
		RebootAction rebootAction = new RebootAction(device);
		rebootAction.action();
		device.getLog().setProgress(100);
		device.getLog().setMsg("");
		LogUtil.write(device.getLog(), ip);
		logger.info("---------- [" + ip + "] Config SUCCESS ----------");
	}

	/**
	 * Sets progress to 10, 40, 80 and then 100. The uninstall before installing runs only in
	 * normal install mode.
	 */
	public static void install(RDeviceInfo device, DPActionParam actionParam)
			throws DeployException {
		String ip = device.getIp();
		logger.info("---------- [" + ip + "] Install START ----------");
		System.out
				.println("---------- 获取打印机信息 ----------");
		ObtainDeviceInfoAction obtainAction = new ObtainDeviceInfoAction(device);
		obtainAction.action();
		device.getLog().setProgress(10);
		if (actionParam.isNormalInstallMode()) {
			System.out
					.println("---------- 安装前先卸载既有的App ----------");
			UninstallAction uninstallAction = new UninstallAction(device);
			uninstallAction.action();
		}
		device.getLog().setProgress(40);
		System.out
				.println("---------- 安装App ----------");
		InstallAction installAction = new InstallAction(device);
		installAction.action();
		device.getLog().setProgress(80);
		System.out
				.println("---------- 重启打印机 ----------");
		RebootAction rebootAction = new RebootAction(device);
		rebootAction.action();
		device.getLog().setProgress(100);
		device.getLog().setMsg("");
		LogUtil.write(device.getLog(), ip);
		logger.info("---------- [" + ip + "] Install SUCCESS ----------");
	}

	/**
	 * Fixed deploy sequence: info, JVM heap, SP values, uninstall, install, reboot, then WIM
	 * values. The JVM step is skipped for VMLess devices, and progress stays at 10 in that case.
	 */
	public static void deploy(RDeviceInfo device) throws DeployException {
		String ip = device.getIp();
		logger.info("----------[" + ip + "] Deploy START ----------");
		System.out
				.println("---------- 获取打印机信息 ----------");
		ObtainDeviceInfoAction obtainAction = new ObtainDeviceInfoAction(device);
		obtainAction.action();
		device.getLog().setProgress(10);
		System.out
				.println("---------- 设置Java Heap ----------");
		if (!device.isVMLess()) {
			JavaHeapStackAction javaAction = new JavaHeapStackAction(device);
			javaAction.action();
			device.getLog().setProgress(15);
		}

		System.out
				.println("---------- 获取、设置SP值 ----------");
		SPConfAction spConfAction = new SPConfAction(device, true);
		spConfAction.action();
		device.getLog().setProgress(25);
		System.out
				.println("---------- 安装前先卸载既有的App ----------");
		UninstallAction uninstallAction = new UninstallAction(device);
		uninstallAction.action();
		device.getLog().setProgress(40);
		System.out
				.println("---------- 安装App ----------");
		InstallAction installAction = new InstallAction(device);
		installAction.action();
		device.getLog().setProgress(60);
		System.out
				.println("---------- 重启打印机 ----------");
		RebootAction rebootAction = new RebootAction(device);
		rebootAction.action();
		device.getLog().setProgress(75);
		// The WIM step runs after the reboot that follows the install.
		System.out
				.println("---------- 获取、设置WIM值 ----------");
		WimConfAction wimAction = new WimConfAction(device, true);
		wimAction.action();
		device.getLog().setProgress(100);
		device.getLog().setMsg("");
		LogUtil.write(device.getLog(), ip);
		logger.info("---------- [" + ip
				+ "] Deploy  SUCCESS ----------");
	}

	/**
	 * Same order as deploy, but the JVM, SP, uninstall and WIM steps are each gated by
	 * actionParam. Progress still advances past a skipped step, for example from 10 to 15 even
	 * when the JVM step is off. The JVM step also skips VMLess devices through JVMConf.
	 */
	public static void deploy2(RDeviceInfo device, DPActionParam actionParam)
			throws DeployException {
		String ip = device.getIp();
		logger.info("---------- [" + ip + "] Deploy START ----------");
		System.out
				.println("---------- 获取打印机信息 ----------");
		ObtainDeviceInfo(device);
		device.getLog().setProgress(10);
		if (actionParam.isJvmConfEnable()) {
			System.out
					.println("---------- 设置Java Heap ----------");
			JVMConf(device);
		}
		device.getLog().setProgress(15);
		if (actionParam.isSPConfEnable()) {
			System.out
					.println("---------- 获取、设置SP值 ----------");
			SPConf(device, true);
		}
		device.getLog().setProgress(25);
		if (actionParam.isNormalInstallMode()) {
			System.out
					.println("---------- 安装前先卸载既有的App ----------");
			UninstallAction uninstallAction = new UninstallAction(device);
			uninstallAction.action();
		}
		device.getLog().setProgress(40);
		System.out
				.println("---------- 安装App ----------");
		InstallAction installAction = new InstallAction(device);
		installAction.action();
		device.getLog().setProgress(60);
		System.out
				.println("---------- 重启打印机 ----------");
		RebootAction rebootAction = new RebootAction(device);
		rebootAction.action();
		device.getLog().setProgress(75);
		if (actionParam.isUPConfEnable()) {
			System.out
					.println("---------- 获取、设置WIM值 ----------");
			UPConf(device, true);
		}
		device.getLog().setProgress(100);
		device.getLog().setMsg("");
		LogUtil.write(device.getLog(), ip);
		logger.info("---------- [" + ip + "] Deploy SUCCESS ----------");
	}

	/**
	 * With recover set, WIM values are reverted before SP values, the reverse of the deploy order.
	 * The app is then uninstalled and the device rebooted in either case.
	 */
	public static void unDeploy(RDeviceInfo device, boolean recover)
			throws DeployException {
		String ip = device.getIp();
		logger.info("----------------------[" + ip
				+ "] unDeploy  START.");
		System.out
				.println("----------------------获取打印机信息-----------------------------------");
		ObtainDeviceInfoAction obtainAction = new ObtainDeviceInfoAction(device);
		obtainAction.action();
		device.getLog().setProgress(10);
		if (recover) {
			System.out
					.println("---------------------- 获取、设置WIM值-----------------------------------");
			WimConfAction wimAction = new WimConfAction(device, false);
			wimAction.action();
			device.getLog().setProgress(25);
			System.out
					.println("---------------------- 获取、设置SP值-----------------------------------");
			SPConfAction spConfAction = new SPConfAction(device, false);
			spConfAction.action();
			device.getLog().setProgress(40);
		}
		// Sets progress to 40 even when recover is false, so both paths jump to the same value
		// before the uninstall.
		device.getLog().setProgress(40);
		System.out
				.println("----------------------卸载App-----------------------------------");
		UninstallAction uninstallAction = new UninstallAction(device);
		uninstallAction.action();
		device.getLog().setProgress(70);
		System.out
				.println("---------------------- 重启打印机-----------------------------------");
		RebootAction rebootAction = new RebootAction(device);
		rebootAction.action();
		device.getLog().setProgress(100);
		device.getLog().setMsg("");
		LogUtil.write(device.getLog(), ip);
		logger.info("----------------------[" + ip
				+ "] unDeploy  SUCCESS.");
	}

	/**
	 * Wraps ObtainDeviceInfoAction with start and success log lines. A failure propagates before
	 * the success line is logged.
	 */
	public static void ObtainDeviceInfo(RDeviceInfo device)
			throws DeployException {
		String ip = device.getIp();
		logger.info("---------- [" + ip + "] Obtain Device Info START ----------");
		ObtainDeviceInfoAction obtainAction = new ObtainDeviceInfoAction(device);
		obtainAction.action();
		logger.info("---------- [" + ip + "] Obtain Device Info SUCCESS ----------");

	}

	/**
	 * Logs SKIPPED for VMLess devices instead of throwing, so callers can call it without checking
	 * the device type first.
	 */
	public static void JVMConf(RDeviceInfo device) throws DeployException {
		String ip = device.getIp();
		logger.info("---------- [" + ip + "] JVM Config START ----------");
		if (!device.isVMLess()) {
			JavaHeapStackAction javaAction = new JavaHeapStackAction(device);
			javaAction.action();
			logger.info("---------- [" + ip + "] JVM Config SUCCESS ----------");
		} else {
			logger.info("---------- [" + ip + "] JVM Config SKIPPED ----------");
		}

	}

	/**
	 * Thin wrapper around SPConfAction: isDeploy true applies SP values, false reverts them.
	 */
	public static void SPConf(RDeviceInfo device, boolean isDeploy)
			throws DeployException {
		String ip = device.getIp();
		logger.info("---------- [" + ip + "] SP Config START ----------");
		SPConfAction spConfAction = new SPConfAction(device, isDeploy);
		spConfAction.action();
		logger.info("---------- [" + ip + "] SP Config SUCCESS ----------");

	}

	/**
	 * Thin wrapper around WimConfAction with the same isDeploy meaning as SPConf.
	 */
	public static void UPConf(RDeviceInfo device, boolean isDeploy)
			throws DeployException {
		String ip = device.getIp();
		logger.info("---------- [" + ip + "] UP Config START ----------");
		WimConfAction wimAction = new WimConfAction(device, isDeploy);
		wimAction.action();
		logger.info("---------- [" + ip + "] UP Config SUCCESS ----------");

	}

	/**
	 * Each Runnable wraps one workflow for one device and catches DeployException. A failed device
	 * therefore ends its own task without stopping the pool, and the workflow's final log write is
	 * skipped.
	 */
	private static class UpdateRunnable implements Runnable {
		private RDeviceInfo device;

		public UpdateRunnable(RDeviceInfo device) {
			this.device = device;
		}

		@Override
		public void run() {
			try {
				// Uses the variant that goes through ObtainDeviceInfo, which adds its own start
				// and success log lines.
				refreshDeviceInfo2(device);
			} catch (DeployException e) {
				e.printStackTrace();
			}
		}
	}

	private static class UnDeployRunnable implements Runnable {
		private RDeviceInfo device;
		/**
		 * true makes unDeploy revert WIM and SP values before uninstalling.
		 */
		private boolean recover;

		public UnDeployRunnable(RDeviceInfo device, boolean recover) {
			this.device = device;
			this.recover = recover;
		}

		@Override
		public void run() {
			try {
				unDeploy(device, recover);
			} catch (DeployException e) {
				e.printStackTrace();
			}
		}
	}

	private static class InstallRunnable implements Runnable {
		private RDeviceInfo device;
		private DPActionParam actionParam;

		public InstallRunnable(RDeviceInfo device, DPActionParam actionParam) {
			this.device = device;
			this.actionParam = actionParam;
		}

		@Override
		public void run() {
			try {
				install(device, actionParam);
			} catch (DeployException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs deploy2, the flag-driven variant, with the parameters taken from the action type.
	 */
	private static class DeployRunnable implements Runnable {
		private RDeviceInfo device;
		private DPActionParam actionParam;

		public DeployRunnable(RDeviceInfo device, DPActionParam actionParam) {
			this.device = device;
			this.actionParam = actionParam;
		}

		@Override
		public void run() {
			try {
				deploy2(device, actionParam);
			} catch (DeployException e) {
				e.printStackTrace();
			}
		}
	}

	private static class RebootRunnable implements Runnable {
		private RDeviceInfo device;

		public RebootRunnable(RDeviceInfo device) {
			this.device = device;
		}

		@Override
		public void run() {
			try {
				reboot(device);
			} catch (DeployException e) {
				e.printStackTrace();
			}
		}
	}

	private static class ChangePwdRunnable implements Runnable {
		private RDeviceInfo device;
		/**
		 * The empty default is always overwritten by the constructor argument.
		 */
		private String newPassword = "";

		public ChangePwdRunnable(RDeviceInfo device, String newPassword) {
			this.device = device;
			this.newPassword = newPassword;
		}

		@Override
		public void run() {
			try {
				changeAdminPwd(device, newPassword);
			} catch (DeployException e) {
				e.printStackTrace();
			}
		}
	}

	private static class RegisterMFPRunnable implements Runnable {
		private RDeviceInfo device;
		private String serverIP = "";

		public RegisterMFPRunnable(RDeviceInfo device, String serverIP) {
			this.device = device;
			this.serverIP = serverIP;
		}

		@Override
		public void run() {
			try {
				registerMFP(device, serverIP);
			} catch (DeployException e) {
				e.printStackTrace();
			}
		}
	}

	private static class ConfigRunnable implements Runnable {
		private RDeviceInfo device;
		private DPActionParam actionParam;
		/**
		 * Passed through to config, where true applies the settings and false reverts them.
		 */
		private boolean isDeploy;

		public ConfigRunnable(RDeviceInfo device, DPActionParam actionParam,
				boolean isDeploy) {
			this.device = device;
			this.actionParam = actionParam;
			this.isDeploy = isDeploy;
		}

		@Override
		public void run() {
			try {
				config(device, actionParam, isDeploy);
			} catch (DeployException e) {
				e.printStackTrace();
			}
		}
	}
}
