package ricoh.rxop.rxinst;

/** An app's descriptor that cannot be parsed. */
class AppConfigException extends Exception {

	private static final long serialVersionUID = 1L;

	AppConfigException(String message) {
		super(message);
	}
}
