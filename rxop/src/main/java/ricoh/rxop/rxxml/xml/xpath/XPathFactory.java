// Declarations only: used only by AppConfig, AppListParser, PanelProfile and XmlAppConfigReader, whose XPath expressions were emptied in the first commit, so none of them can read a document.
package ricoh.rxop.rxxml.xml.xpath;

/** Makes the XPath evaluators. */
public abstract class XPathFactory {

	public static XPathFactory newInstance() {
		throw new UnsupportedOperationException();
	}

	public abstract XPath newXPath();
}
