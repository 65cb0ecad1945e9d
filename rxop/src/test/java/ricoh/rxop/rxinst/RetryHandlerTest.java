/*
 * Checks that a RetryHandler, called on an already interrupted thread, declines to retry a request
 * that got no HTTP response and leaves the interrupt flag set.
 */
package ricoh.rxop.rxinst;

import static org.junit.Assert.*;

import org.apache.commons.httpclient.NoHttpResponseException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.junit.Test;

public class RetryHandlerTest {

	@Test
	public void interruptedWaitStopsRetryingAndKeepsTheInterrupt() {
		// the handler SPConfAction installs the service-program servlet with
		RetryHandler handler = new RetryHandler(1, 60000, true, true);
		Thread.currentThread().interrupt();
		try {
			assertFalse(handler.retryMethod(new GetMethod("http://127.0.0.1/"), new NoHttpResponseException(), 1));
			assertTrue(Thread.currentThread().isInterrupted());
		} finally {
			// Clears the flag so later tests on this thread do not start interrupted.
			Thread.interrupted();
		}
	}
}
