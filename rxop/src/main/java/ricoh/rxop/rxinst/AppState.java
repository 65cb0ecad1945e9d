// Declarations only: used only by AppConfig, whose strings (XPath expressions, labels) were emptied in the first commit, so it cannot read a descriptor.
package ricoh.rxop.rxinst;

/** Where an app's descriptor says the app is deployed; NONE when it says neither. */
enum AppState {
	NONE, DEVICE, PANEL
}
