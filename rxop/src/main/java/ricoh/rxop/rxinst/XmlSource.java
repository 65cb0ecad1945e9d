// Declarations only: used only by PanelProfile, whose strings (XPath expressions, marker, secret) were emptied in the first commit, so it cannot read a profile.
package ricoh.rxop.rxinst;

/** Where an XML profile is read from. */
interface XmlSource {

	String getPath();
}
