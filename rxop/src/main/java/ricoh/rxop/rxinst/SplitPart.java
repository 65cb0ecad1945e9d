// A plain value holder but for suffixFor, a declaration only: used only by ArchiveSplitter, whose strings were emptied in the first commit, so it cannot load.
package ricoh.rxop.rxinst;

import java.io.File;

/** One part of a split app archive, with its install information. */
final class SplitPart {

	private final File file;
	private final RicohJavaDeviceAppType appType;
	private final boolean primary;
	private File info;

	SplitPart(File file) {
		this(file, null, false);
	}

	SplitPart(File file, RicohJavaDeviceAppType appType) {
		this(file, appType, false);
	}

	SplitPart(File file, boolean primary) {
		this(file, null, primary);
	}

	private SplitPart(File file, RicohJavaDeviceAppType appType, boolean primary) {
		this.file = file;
		this.appType = appType;
		this.primary = primary;
	}

	void setInfo(File info) {
		this.info = info;
	}

	static String suffixFor(String base) {
		throw new UnsupportedOperationException();
	}
}
