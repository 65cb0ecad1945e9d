package cn.com.brabefen.deploy.lib.model;

/**
 * Base of the deploy targets: the name shown in the screens and written to the device log.
 */
public abstract class AbstractDeployTarget {

	protected String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
