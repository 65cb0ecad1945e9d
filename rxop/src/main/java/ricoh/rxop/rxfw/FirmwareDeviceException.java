package ricoh.rxop.rxfw;

/** The device's firmware could not be read. */
public class FirmwareDeviceException extends Exception {

	private static final long serialVersionUID = 1L;

	public FirmwareDeviceException(String message, Throwable cause) {
		super(message, cause);
	}
}
