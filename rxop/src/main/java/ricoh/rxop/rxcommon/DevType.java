package ricoh.rxop.rxcommon;

/** The kind of device: a multifunction printer or a printer only. */
public enum DevType {
	MFP, LP
}
