/*
 * Step that applies the Java heap configuration to the device by handing it to a freshly created
 * JavaHeapTarget; it adds nothing beyond the logging that action() supplies.
 */
package cn.com.brabefen.deploy.lib.action;

import cn.com.brabefen.deploy.lib.model.JavaHeapTarget;
import cn.com.brabefen.deploy.lib.model.RDeviceInfo;
import cn.com.brabefen.deploy.lib.util.DeployException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * execute set JavaHeapStack
 */
public class JavaHeapStackAction extends AbstractDeployAction {

	private static Log logger = LogFactory.getLog(JavaHeapStackAction.class);
	
	public JavaHeapStackAction(RDeviceInfo device) {
		super(device);
		this.type = DPActionType.JAVA_HEAP;
	}

	@Override
	protected void run() throws DeployException {
		JavaHeapTarget target = new JavaHeapTarget();
		target.conf(this.device);
	}
}
