// Declarations only: used only by ZipListWriter and ArchiveSplitter, whose strings were emptied in the first commit, so they cannot load.
package ricoh.rxop.rxcommon;

/** Reads the major number of a device's Java VM version, such as "2.10.03". */
public final class SdkjVer {

	private SdkjVer() {
	}

	public static boolean isCVMver1x(String version) {
		throw new UnsupportedOperationException();
	}

	public static boolean isCVMver2xOrAbove(String version) {
		throw new UnsupportedOperationException();
	}
}
