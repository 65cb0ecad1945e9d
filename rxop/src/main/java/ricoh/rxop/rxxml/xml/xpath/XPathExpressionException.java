// A plain exception: used only by AppConfig, AppListParser, PanelProfile and XmlAppConfigReader, whose XPath expressions were emptied in the first commit, so none of them can read a document.
package ricoh.rxop.rxxml.xml.xpath;

/** An XPath expression that cannot be evaluated. */
public class XPathExpressionException extends Exception {

	private static final long serialVersionUID = 1L;

	public XPathExpressionException(String message) {
		super(message);
	}
}
