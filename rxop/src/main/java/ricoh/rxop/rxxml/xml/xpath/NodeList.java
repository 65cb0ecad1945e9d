// Declarations only: used only by AppConfig, AppListParser, PanelProfile and XmlAppConfigReader, whose XPath expressions were emptied in the first commit, so none of them can read a document.
package ricoh.rxop.rxxml.xml.xpath;

/** The nodes an XPath expression selects. */
public interface NodeList {

	int getLength();

	Object item(int index);
}
