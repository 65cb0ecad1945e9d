// A plain exception: used only by ArchiveSplitter, whose strings were emptied in the first commit, so it cannot load.
package ricoh.rxop.rxinst;

/** An app archive that cannot be split. */
class SplitException extends Exception {

	private static final long serialVersionUID = 1L;

	SplitException(String message) {
		super(message);
	}
}
