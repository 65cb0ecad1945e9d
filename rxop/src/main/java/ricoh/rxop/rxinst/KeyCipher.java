// Declarations only: used only by PanelProfile.deriveKey, whose marker and secret were emptied in the first commit; no cipher is written here.
package ricoh.rxop.rxinst;

/** Encodes a key. */
final class KeyCipher {

	private KeyCipher() {
	}

	static String encode(String value) {
		throw new UnsupportedOperationException();
	}
}
