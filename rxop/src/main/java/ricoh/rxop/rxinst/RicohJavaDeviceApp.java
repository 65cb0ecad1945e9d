/*
 * Holds one entry of the device's app list as getAppInfo builds it from the JSON answer; the four
 * values are set once in the constructor and only read after that.
 */
package ricoh.rxop.rxinst;

/** One app installed on a device, as the device lists it. */
public class RicohJavaDeviceApp {

	private final String productID;
	private final String version;
	private final String name;
	private final RicohJavaDeviceAppType type;

	RicohJavaDeviceApp(String productID, String version, String name, RicohJavaDeviceAppType type) {
		this.productID = productID;
		this.version = version;
		this.name = name;
		this.type = type;
	}

	public String getProductID() {
		return productID;
	}

	public String getVersion() {
		return version;
	}

	public String getName() {
		return name;
	}

	public RicohJavaDeviceAppType getType() {
		return type;
	}
}
