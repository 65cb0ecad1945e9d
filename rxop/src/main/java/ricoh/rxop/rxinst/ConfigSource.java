// Declarations only: used only by AppListParser and XmlAppConfigReader, whose strings were emptied in the first commit, so they cannot load.
package ricoh.rxop.rxinst;

/** Where an app list or an app's settings are read from. */
abstract class ConfigSource {

	abstract boolean isAvailable();

	abstract boolean hasAppList();

	abstract boolean isValid();

	static String prefixFor(String suffix) {
		throw new UnsupportedOperationException();
	}
}
