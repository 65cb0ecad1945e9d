package ricoh.rxop.rxinst;

/** Configuration data that cannot be used: the message, the source it came from and a detail. */
class ConfigException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String source;
	private final String detail;

	ConfigException(String message, String source, String detail) {
		super(message);
		this.source = source;
		this.detail = detail;
	}

	String getSource() {
		return source;
	}

	String getDetail() {
		return detail;
	}
}
