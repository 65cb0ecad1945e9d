// Declarations only: used only by AppConfig, whose strings (XPath expressions, labels) were emptied in the first commit, so it cannot read a descriptor.
package ricoh.rxop.rxinst;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** A stream that may start with a byte-order mark. */
final class BomInputStream extends FilterInputStream {

	BomInputStream(InputStream in) {
		super(in);
	}

	boolean hasBOM() throws IOException {
		throw new UnsupportedOperationException();
	}

	void skipBOM() throws IOException {
		throw new UnsupportedOperationException();
	}
}
