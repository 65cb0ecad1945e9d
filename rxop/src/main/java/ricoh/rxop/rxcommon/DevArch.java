package ricoh.rxop.rxcommon;

/** The processor architecture of a device. */
public enum DevArch {
	UNKNOWN, ARM, X86
}
