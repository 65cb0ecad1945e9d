// Declarations only: used only by Configurator, whose strings were emptied in the first commit, so it cannot load.
package ricoh.rxop.rxconf;

import java.util.Observable;
import java.util.Observer;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

/** Passes a configurator's log events to one of its observers. */
class ObserverLogAppender extends AppenderSkeleton {

	ObserverLogAppender(Configurator configurator, Observer observer, Observable observable) {
	}

	@Override
	protected void append(LoggingEvent event) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void close() {
	}

	@Override
	public boolean requiresLayout() {
		return false;
	}
}
