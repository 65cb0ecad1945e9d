package ricoh.rxop.rxsp;

/** One service program's value as read from a device, or the outcome of setting it. */
public class SPValue {

	private final ServiceProgram serviceProgram;
	private ByteArray byteArray;
	private final boolean success;

	SPValue(ServiceProgram serviceProgram, ByteArray byteArray, boolean success) {
		this.serviceProgram = serviceProgram;
		this.byteArray = byteArray;
		this.success = success;
	}

	public ServiceProgram getServiceProgram() {
		return serviceProgram;
	}

	public ByteArray getByteArray() {
		return byteArray;
	}

	/**
	 * Replaces the value: a number ("3") for a number setting, a bit string of eight switches per
	 * byte ("00100001") for a switch setting.
	 */
	public void setValue(String value) {
		String v = value.trim();
		byte[] bytes;
		if (serviceProgram.isBits()) {
			bytes = new byte[v.length() / 8];
			for (int i = 0; i < bytes.length; i++) {
				bytes[i] = (byte) Integer.parseInt(v.substring(8 * i, 8 * i + 8), 2);
			}
		} else {
			bytes = new byte[] { (byte) Integer.parseInt(v) };
		}
		byteArray = new ByteArray(bytes);
	}

	public boolean isSuccess() {
		return success;
	}
}
