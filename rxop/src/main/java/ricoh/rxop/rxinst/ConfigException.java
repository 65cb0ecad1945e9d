// A plain exception: used only by PanelProfile, whose strings (XPath expressions, marker, secret) were emptied in the first commit, so it cannot read a profile.
package ricoh.rxop.rxinst;

/** Configuration data that cannot be used. */
class ConfigException extends Exception {

	private static final long serialVersionUID = 1L;

	ConfigException(String message, String source, String detail) {
		super(message);
	}
}
