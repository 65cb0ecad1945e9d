// Declarations only: used only by PanelProfile, whose strings (XPath expressions, marker, secret) were emptied in the first commit, so it cannot read a profile.
package ricoh.rxop.rxinst;

/** Checks profile paths. */
final class PathUtil {

	private PathUtil() {
	}

	static boolean isValid(String path) {
		throw new UnsupportedOperationException();
	}
}
