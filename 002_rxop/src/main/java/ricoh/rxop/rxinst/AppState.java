package ricoh.rxop.rxinst;

/** Where an app's descriptor says the app is deployed; NONE when it says neither. */
enum AppState {
	NONE, DEVICE, PANEL
}
