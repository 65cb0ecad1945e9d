/*
 * Builds an application's settings record from an XML configuration document and exposes its
 * enable flags and a debug dump. The constructor gates on the config source, then for each field
 * runs one XPath query to select a node and a second query, texts[18], to read a string relative
 * to that node. The results are combined into an AppEntry. The global alternateFlow flag switches
 * every method between two paths, and all XPath expressions and log labels come from the static
 * texts table, which is decoded once when the class loads.
 */
package ricoh.rxop.rxinst;

import org.apache.log4j.Logger;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Node;

import ricoh.rxop.rxxml.xml.xpath.XPath;
import ricoh.rxop.rxxml.xml.xpath.XPathExpressionException;
import ricoh.rxop.rxxml.xml.xpath.XPathFactory;

final class XmlAppConfigReader extends DeviceAppBase {

	/**
	 * Stays null unless the constructor runs to its end with alternateFlow off, an available and
	 * valid source, and a non-null document.
	 */
	AppEntry settings = null;

	private static String INT_MKEY;
	private static String INT_MKEY_SUFFIX;

	/**
	 * Decoded entries are looked up by position only: some are XPath expressions, and the others
	 * are labels used by debug.
	 */
	private static final String[] texts = new String[] {decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars(""))};

	static {
		INT_MKEY = decodeString(decodeChars(""));
		INT_MKEY_SUFFIX = decodeString(decodeChars(""));
	}

	XmlAppConfigReader(ConfigSource config) throws XPathExpressionException {
		super(config);

		// Read once so the whole constructor follows one branch even if the flag changes
		// meanwhile.
		boolean alternate = RicohJavaDevice.alternateFlow;
		boolean ready = config.isAvailable();
		// With alternateFlow off, an unavailable source stops here and validity then decides; with
		// it on, availability alone decides.
		if (!alternate) {
			if (!ready) {
				return;
			}
			ready = config.isValid();
		}
		if (ready) {
			Document doc = getDocument();
			if (doc == null) {
				return;
			}

			// 4 requests a node result
			XPath xpath = XPathFactory.newInstance().newXPath();
			// The argument 4 makes evaluate return a node, which the following call casts and uses
			// as the context for texts[18].
			Object x = xpath.evaluate(texts[11], doc, 4);
			String mkey = xpath.evaluate(texts[18], (Node) x);
			x = xpath.evaluate(texts[10], doc, 4);
			String manifest = xpath.evaluate(texts[18], (Node) x);
			x = xpath.evaluate(texts[9], doc, 4);
			String classname = xpath.evaluate(texts[18], (Node) x);
			x = xpath.evaluate(texts[13], doc, 4);
			
			String statetext = xpath.evaluate(texts[18], (Node) x);
			RicohJavaDeviceAppState state = null;
			// With alternateFlow off, a null state text leaves state null instead of passing it to
			// fromString.
			if (alternate || statetext != null) {
				state = RicohJavaDeviceAppState.fromString(statetext);
			}
			
			x = xpath.evaluate(texts[5], doc, 4);
			String eula = xpath.evaluate(texts[18], (Node) x);
			x = xpath.evaluate(texts[14], doc, 4);
			String persist = xpath.evaluate(texts[18], (Node) x);
			x = xpath.evaluate(texts[12], doc, 4);
			
			String priotext = xpath.evaluate(texts[18], (Node) x);
			RicohJavaDeviceAppPriority priority = null;
			if (alternate || priotext != null) {
				priority = RicohJavaDeviceAppPriority.fromString(priotext);
			}
			x = xpath.evaluate(texts[20], doc, 4);
			String rattrib = xpath.evaluate(texts[18], (Node) x);
			x = xpath.evaluate(texts[17], doc, 4);
			String rprio = xpath.evaluate(texts[18], (Node) x);
			x = xpath.evaluate(texts[6], doc, 4);
			String firstsu = xpath.evaluate(texts[18], (Node) x);
			x = xpath.evaluate(texts[8], doc, 4);
			String detail = xpath.evaluate(texts[18], (Node) x);
						
			String alic;
			// Here a missing node yields an empty string; the alternate path below reads the
			// string directly against the whole document.
			if (!alternate) {
				if ((x = xpath.evaluate(texts[16], doc, 4)) == null) {
					alic = "";
				}
				else
				alic = xpath.evaluate(texts[18], (Node) x);
			}
			else {
				alic = xpath.evaluate(texts[16], doc);
			}
			
			x = xpath.evaluate(texts[7], doc, 4);
			String name = xpath.evaluate(texts[18], (Node) x);
			x = xpath.evaluate(texts[19], doc, 4);
			String www = xpath.evaluate(texts[18], (Node) x);

			// this node is optional; a missing value becomes an empty string
			x = xpath.evaluate(texts[15], doc, 4);
			// AppEntry is only constructed on this path, so with alternateFlow on, settings
			// remains null after construction.
			if (!alternate) {
				String str = "";
				if (x != null) {
					str = xpath.evaluate(texts[18], (Node) x);
					// Inside this branch alternate is false, so only a null result is replaced by
					// an empty string.
					if (alternate || str == null) {
						str = "";
					}

				}

				settings = new AppEntry(manifest, mkey, eula, persist, name, classname, state, priority, rattrib, rprio, firstsu, detail, alic, www, str);
			}
		}
	}

	/**
	 * This and the next four getters call into settings, so they need a constructor run that built
	 * it.
	 */
	boolean isStartEnabled() {
		return settings.isStartEnabled();
	}

	boolean isStopEnabled() {
		return settings.isStopEnabled();
	}

	boolean isUninstallEnabled() {
		return settings.isUninstallEnabled();
	}

	boolean isUpdateEnabled() {
		return settings.isUpdateEnabled();
	}

	boolean isBackupEnabled() {
		return settings.isBackupEnabled();
	}

	AppEntry getSettings() {
		return settings;
	}

	public void debug(Logger log)
	{
		boolean alternate = RicohJavaDevice.alternateFlow;
		// A null logger returns early only when alternateFlow is off; the other path logs without
		// that check.
		if (!alternate) {
			if (log == null) {
				return;
			}
			log.debug(texts[1]);
			log.trace((texts[3] + getLocation()));
			log.debug((texts[0] + getType()));
			log.debug(texts[2] + getVersion());
		}
		log.debug(texts[4] + getName());
		// With alternateFlow off, a missing settings record ends the dump after the name line.
		if (!alternate && settings == null) {
			return;
		}
		settings.debug(log);
	}

	/**
	 * With alternateFlow off, only an exact match of INT_MKEY maps to the prefixed suffix, every
	 * other key gives an empty string, and mkey must not be null; with it on, the key is returned
	 * unchanged.
	 */
	static String resolveKey(String mkey) {

		if (!RicohJavaDevice.alternateFlow) {
			if (mkey.equals(INT_MKEY)) {
				return ConfigSource.prefixFor(INT_MKEY_SUFFIX) + INT_MKEY_SUFFIX;
			}
			return "";
		}

		return mkey;
	}

	// first step of decoding the string constants
	private static char[] decodeChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x45;
		}
		return chars;
	}

	// second step of decoding the string constants: XOR with a five-value key
	private static String decodeString(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key cycles with the character position, for example index 7 gives 7 % 5 = 2, so
			// that character is XORed with 70.
			switch (i % 5) {
				case 0:
					key = 62;
					break;
				case 1:
					key = 8;
					break;
				case 2:
					key = 70;
					break;
				case 3:
					key = 12;
					break;
				default:
					key = 69;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// Interning makes equal decoded constants share a single String instance.
		return new String(chars).intern();
	}
}
