package ricoh.rxop.rxxml.xml.xpath;

/** An XPath expression that cannot be evaluated. */
public class XPathExpressionException extends Exception {

	private static final long serialVersionUID = 1L;

	public XPathExpressionException(String message) {
		super(message);
	}
}
