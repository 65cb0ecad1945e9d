package ricoh.rxop.rxsp;

/** The bytes of a service-program value, written as hex on the wire. */
public class ByteArray {

	private final byte[] bytes;

	ByteArray(byte[] bytes) {
		this.bytes = bytes.clone();
	}

	static ByteArray fromHex(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return new ByteArray(bytes);
	}

	String toHex() {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
