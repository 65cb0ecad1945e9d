/*
 * Step that reboots the device on a worker thread and waits at most ten minutes for it. A failure
 * inside the worker, a timeout or an interrupt leaves the result false, which is reported as
 * DeployException 20004; the cause itself goes only to the logger.
 */
package cn.com.brabefen.deploy.lib.action;

import cn.com.brabefen.deploy.lib.model.RDeviceInfo;
import cn.com.brabefen.deploy.lib.util.DeployException;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import ricoh.rxop.rxcommon.RxopException;
import ricoh.rxop.rxinst.RicohJavaDevice;

/**
 * execute reboot the MFP
 */
public class RebootAction extends AbstractDeployAction {

	private final static Log logger = LogFactory.getLog(RebootAction.class);

	public RebootAction(RDeviceInfo device) {
		super(device);
		this.type = DPActionType.REBOOT;
	}

	@Override
	protected void run() throws DeployException {
		// Cleared so that a failure entry from error(), which does not set the target, shows no
		// target name.
		this.device.getLog().setTargetName("");
		String ip = this.device.getIp();
		ExecutorService es = Executors.newCachedThreadPool();
		RebootCallable callable = new RebootCallable();
		Future<Boolean> future = es.submit(callable);
		// shutdown() only refuses new tasks; the reboot already submitted keeps running.
		es.shutdown();
		Boolean result = Boolean.FALSE;
		try {
			// An RxopException thrown in RebootCallable arrives here wrapped in an
			// ExecutionException.
			result = future.get(10, TimeUnit.MINUTES);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			logger.error("[" + ip + "] Reboot MFP Fail : InterruptedException " + e.getMessage());
		} catch (ExecutionException e) {
			logger.error("[" + ip + "] Reboot MFP Fail : ExecutionException " + e.getMessage());
		} catch (TimeoutException e) {
			logger.error("[" + ip + "] Reboot MFP Fail : TimeoutException " + e.getMessage());
		}
		if (result) {
			logger.info("[" + ip + "] Reboot-- Finished.");
		} else {
			logger.info("[" + ip + "] Reboot-- Fail.");
			throw new DeployException(20004, "Reboot MFP Fail");
		}
	}

	/**
	 * Inner class so it can read the enclosing action's device. It returns false only when no
	 * device handle is obtained; connection or reboot errors propagate out of call().
	 */
	private class RebootCallable implements Callable<Boolean> {
		@Override
		public Boolean call() throws Exception {
			RicohJavaDevice rDevice = null;
			try {
				rDevice = device.getRicohJavaDevice();
			} catch (RxopException e1) {
				e1.printStackTrace();
				throw e1;
			}
			Boolean result = Boolean.FALSE;
			if (rDevice != null) {
				try {
					rDevice.setRebootBoth(true);
					rDevice.reboot();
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
