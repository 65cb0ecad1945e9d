/*
 * An immutable record of one firmware module's name, part number and version; only code in its
 * package can create one, as RicohFwDevice does for each JSON entry.
 */
package ricoh.rxop.rxfw;

/** One firmware module of a device. */
public class RicohDeviceFirmware {

	private final String moduleName;
	private final String partNumber;
	private final String version;

	RicohDeviceFirmware(String moduleName, String partNumber, String version) {
		this.moduleName = moduleName;
		this.partNumber = partNumber;
		this.version = version;
	}

	public String getModuleName() {
		return moduleName;
	}

	public String getPartNumber() {
		return partNumber;
	}

	public String getVersion() {
		return version;
	}
}
