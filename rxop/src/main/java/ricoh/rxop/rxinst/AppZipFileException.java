package ricoh.rxop.rxinst;

/** A file that is not a readable app package. */
public class AppZipFileException extends Exception {

	private static final long serialVersionUID = 1L;

	public AppZipFileException(String message, Throwable cause) {
		super(message, cause);
	}
}
