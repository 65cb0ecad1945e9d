// Declarations only: used only by Configurator, whose strings were emptied in the first commit, so it cannot load.
package ricoh.rxop.rxcommon;

/** The moment it is made, as a log file's date and a log line's time. */
public class LoggerDate {

	public String getDate() {
		throw new UnsupportedOperationException();
	}

	public String getTime() {
		throw new UnsupportedOperationException();
	}
}
