// A plain exception: used only by ZipListWriter and ArchiveSplitter, whose strings were emptied in the first commit, so they cannot load.
package ricoh.rxop.rxinst;

/** Install information that cannot be written. */
class InfoException extends Exception {

	private static final long serialVersionUID = 1L;

	InfoException(String message) {
		super(message);
	}
}
