// A plain exception: used only by AppConfig, whose strings (XPath expressions, labels) were emptied in the first commit, so it cannot read a descriptor.
package ricoh.rxop.rxinst;

/** An app's descriptor that cannot be parsed. */
class AppConfigException extends Exception {

	private static final long serialVersionUID = 1L;

	AppConfigException(String message) {
		super(message);
	}
}
