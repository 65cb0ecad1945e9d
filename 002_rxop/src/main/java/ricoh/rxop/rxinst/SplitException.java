package ricoh.rxop.rxinst;

/** An app archive that cannot be split. */
class SplitException extends Exception {

	private static final long serialVersionUID = 1L;

	SplitException(String message) {
		super(message);
	}
}
