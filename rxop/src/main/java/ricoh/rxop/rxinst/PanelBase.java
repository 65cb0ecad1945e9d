// Declarations only: used only by PanelProfile, whose strings (XPath expressions, marker, secret) were emptied in the first commit, so it cannot read a profile.
package ricoh.rxop.rxinst;

import org.kxml2.kdom.Document;

/** An XML profile read from its source. */
abstract class PanelBase implements AppDescriptor {

	PanelBase(XmlSource source) {
	}

	Document getDocument() {
		throw new UnsupportedOperationException();
	}

	String getSourceName() {
		throw new UnsupportedOperationException();
	}

	String getSourcePath() {
		throw new UnsupportedOperationException();
	}

	String getContent() {
		throw new UnsupportedOperationException();
	}

	String getStatus() {
		throw new UnsupportedOperationException();
	}

	String getErrorCode() {
		throw new UnsupportedOperationException();
	}

	String getErrorText() {
		throw new UnsupportedOperationException();
	}
}
