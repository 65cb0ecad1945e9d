// Declarations only: used only by ZipListWriter.resolveTag, whose class cannot load because its strings were emptied in the first commit; no codec is written here.
package ricoh.rxop.rxinst;

/** Encodes a tag. */
final class TagCodec {

	private TagCodec() {
	}

	static String encode(String value) {
		throw new UnsupportedOperationException();
	}
}
