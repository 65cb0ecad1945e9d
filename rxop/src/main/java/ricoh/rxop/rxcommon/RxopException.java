/*
 * Checked exception that records a StatusCode and an ip, and puts both before the message text.
 */
package ricoh.rxop.rxcommon;

public class RxopException extends Exception {

	private static final long serialVersionUID = 1L;

	private final StatusCode statusCode;
	private final String ip;

	public RxopException(StatusCode statusCode, String ip, String message, Throwable cause) {
		super(message, cause);
		this.statusCode = statusCode;
		this.ip = ip;
	}

	public StatusCode getStatusCode() {
		return statusCode;
	}

	@Override
	public String getMessage() {
		// Builds "[ip] STATUS: message" on each call; a null ip or status shows as "null".
		return "[" + ip + "] " + statusCode + ": " + super.getMessage();
	}
}
