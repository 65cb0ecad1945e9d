// Declarations only: used only by AppConfig, AppListParser, PanelProfile and XmlAppConfigReader, whose XPath expressions were emptied in the first commit, so none of them can read a document.
package ricoh.rxop.rxxml.xml.xpath;

/** Evaluates XPath expressions on a parsed document or one of its nodes. */
public interface XPath {

	/** The result of the given type: 3 for a NodeList, 4 for a node. */
	Object evaluate(String expression, Object item, int resultType) throws XPathExpressionException;

	/** The result as text. */
	String evaluate(String expression, Object item) throws XPathExpressionException;
}
