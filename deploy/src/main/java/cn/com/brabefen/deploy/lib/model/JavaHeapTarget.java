/*
 * Raises a device's Java heap and stack settings to their maximums. It first checks the heap
 * values recorded on the device info and returns true without any device call when the heap is
 * already at its maximum. Otherwise it makes up to three attempts to read the set and maximum
 * values from the device, and applies the maximums when the heap is below its maximum. It returns
 * true as soon as one attempt completes.
 */
package cn.com.brabefen.deploy.lib.model;

import cn.com.brabefen.deploy.lib.util.DeployException;
import cn.com.brabefen.deploy.lib.util.LogUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import ricoh.rxop.rxcommon.RxopException;
import ricoh.rxop.rxinst.RicohJavaDevice;

public class JavaHeapTarget extends AbstractDeployTarget {

	private static Log logger = LogFactory.getLog(JavaHeapTarget.class);
	
	public JavaHeapTarget() {
		super();
		this.name = "Java Heap";
	}

	public boolean conf(RDeviceInfo device) throws DeployException {
		
		
		device.getLog().setTargetName(name);
		device.getLog().setDpState(DeployState.RUNNING);	
		
		String ip = device.getIp();
		
		LogUtil.write(device.getLog(), ip);

		// A heap of 0 always goes on to the device; e.g. heap 512 with heapMax 512 returns true at
		// once.
		if (device.getHeap() != 0 && device.getHeap() >= device.getHeapMax()) {
			logger.info("[" + ip + "] Conf MFP Heap: heap = " + device.getHeap() + "(" + device.getHeapMax() + ") No need set again.");
			return true;
		}
		
		boolean result = false;
		RicohJavaDevice rDevice  = null;
		try {
			rDevice = device.getRicohJavaDevice();
		} catch (RxopException e) {
			logger.warn("[" + ip + "] Conf MFP Heap: Can not get RicohJavaDevice " + e.getStatusCode());
			return false;
		}
		// Three attempts in total; parse errors and rxop errors use up an attempt and lead to a
		// one-second pause.
		int retryNum = 3;
		while(!result && retryNum > 0) {
			retryNum--;
			try { 
				int		heap = Integer.valueOf(rDevice.getHeapSizeSet().trim());  
				int		maxHeap = Integer.valueOf(rDevice.getHeapSizeMax()); 
		
				int		stack = Integer.valueOf(rDevice.getStackSizeSet().trim());
				int		maxStack = Integer.valueOf(rDevice.getStackSizeMax());
					
				logger.info("[" + ip + "] Conf MFP Heap: heap = " + heap + "(" + maxHeap + ") Stack=" + stack + "(" + maxStack + ")");
	
				// A heap already at its maximum skips the update but still counts as success. An
				// update sends both maximums as decimal strings and then waits 20 seconds.
				if (heap < maxHeap) {
					rDevice.updateMemorySettings("" + maxHeap, "" + maxStack); 
					try {
						logger.info("[" + ip + "] Conf MFP Heap OK. Wait 20 seconds.");
						Thread.sleep(20 * 1000);
					} catch (InterruptedException e1) {
						Thread.currentThread().interrupt();
					}
				}
				result = true;
				break;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (RxopException e) {
				e.printStackTrace();
			}
			// Reached only after a failed attempt, because a completed one breaks out of the loop
			// before this pause.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		
		if (result) {
			logger.info("[" + ip + "] Conf MFP Heap Success.");
		} else {
			logger.warn("[" + ip + "] Conf MFP Heap Fail.");
		}

		return result;
	}

}
