package ricoh.rxop.rxinst;

/** Install information that cannot be written. */
class InfoException extends Exception {

	private static final long serialVersionUID = 1L;

	InfoException(String message) {
		super(message);
	}
}
