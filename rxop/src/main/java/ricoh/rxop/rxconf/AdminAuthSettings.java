// Declarations only: used only by Configurator, whose strings were emptied in the first commit, so it cannot load.
package ricoh.rxop.rxconf;

import java.util.Hashtable;

/** A device's administrator authentication settings. */
public class AdminAuthSettings {

	public Hashtable current() {
		throw new UnsupportedOperationException();
	}
}
