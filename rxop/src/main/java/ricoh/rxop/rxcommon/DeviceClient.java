/*
 * Builds a commons-httpclient client for device calls with a fixed 10-second connect timeout and a
 * read timeout set by the caller, and sends the given account to any host without waiting to be
 * asked.
 */
package ricoh.rxop.rxcommon;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;

/** The HTTP client every device call uses: the device's account sent at once, bounded waits. */
public final class DeviceClient {

	private static final int CONNECT_TIMEOUT = 10 * 1000;

	private DeviceClient() {
	}

	public static HttpClient create(String user, String password, int readTimeoutMs) {
		HttpClient client = new HttpClient();
		client.getHttpConnectionManager().getParams().setConnectionTimeout(CONNECT_TIMEOUT);
		client.getHttpConnectionManager().getParams().setSoTimeout(readTimeoutMs);
		// With preemptive sending, the credentials go out on the first request instead of after a
		// 401 challenge.
		client.getParams().setAuthenticationPreemptive(true);
		client.getState().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(user, password));
		return client;
	}
}
