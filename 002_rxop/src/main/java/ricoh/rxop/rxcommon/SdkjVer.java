package ricoh.rxop.rxcommon;

/** Reads the major number of a device's Java VM version, such as "2.10.03". */
public final class SdkjVer {

	private SdkjVer() {
	}

	public static boolean isCVMver1x(String version) {
		return major(version) == 1;
	}

	public static boolean isCVMver2xOrAbove(String version) {
		return major(version) >= 2;
	}

	private static int major(String version) {
		if (version == null) {
			return -1;
		}
		String head = version.trim().split("\\.")[0];
		try {
			return Integer.parseInt(head);
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
