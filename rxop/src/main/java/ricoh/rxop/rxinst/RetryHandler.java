/*
 * Decides for commons-httpclient whether a failed HTTP method is retried, going by the attempt
 * number, the exception type and whether the request was already sent. The client calls
 * retryMethod after each IOException; the limit, the pause and whether sent requests may be
 * repeated come from the constructor. An optional log4j logger set through addLogger receives
 * trace lines. Message texts sit in the static messages array, filled once at class load.
 */
package ricoh.rxop.rxinst;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpMethodRetryHandler;
import org.apache.commons.httpclient.NoHttpResponseException;
import org.apache.log4j.Logger;

public final class RetryHandler implements HttpMethodRetryHandler 
{
	/**
	 * When true, retries for connection-level failures pause for sleepTime first; the
	 * three-argument public constructor sets it, the package-private one clears it.
	 */
	private boolean rebootHandler = false;
	private int sleepTime = 5000;
	/**
	 * Highest attempt number still retried, compared with the count the client passes in.
	 */
	private int retryCount;
	private boolean retryOnSentRequest;
	private Logger 	logger = null;
	
	/**
	 * Indexed by use: 3 for a null method, 1 for a null exception, 2 prefixes the retry trace, 0
	 * prefixes the sleep trace.
	 */
	private static final String[] messages;
	static {
		String[] tempArray = new String[4];
		char[] resArray = "".toCharArray();
		for (int i=0;i<resArray.length;i++) {
			switch (i%5) {
				case 0: resArray[i] ^= 0x32;
				break;
				case 1: resArray[i] ^= 0x6;
				break;
				case 2: resArray[i] ^= 0x45;
				break;
				case 3: resArray[i] ^= 0x67;
				break;
				default:resArray[i] ^= 0x65;
				break;
			}
		}
		tempArray[0] = (new String(resArray)).intern();
		
		resArray = "".toCharArray();
		for (int i=0;i<resArray.length;i++) {
			switch (i%5) {
				case 0: resArray[i] ^= 0x32;
				break;
				case 1: resArray[i] ^= 0x6;
				break;
				case 2: resArray[i] ^= 0x45;
				break;
				case 3: resArray[i] ^= 0x67;
				break;
				default:resArray[i] ^= 0x65;
				break;
			}
		}
		tempArray[1] = (new String(resArray)).intern();
		
		resArray = "".toCharArray();
		for (int i=0;i<resArray.length;i++) {
			switch (i%5) {
				case 0: resArray[i] ^= 0x32;
				break;
				case 1: resArray[i] ^= 0x6;
				break;
				case 2: resArray[i] ^= 0x45;
				break;
				case 3: resArray[i] ^= 0x67;
				break;
				default:resArray[i] ^= 0x65;
				break;
			}
		}
		tempArray[2] = (new String(resArray)).intern();
		
		resArray = "".toCharArray();
		for (int i=0;i<resArray.length;i++) {
			switch (i%5) {
				case 0: resArray[i] ^= 0x32;
				break;
				case 1: resArray[i] ^= 0x6;
				break;
				case 2: resArray[i] ^= 0x45;
				break;
				case 3: resArray[i] ^= 0x67;
				break;
				default:resArray[i] ^= 0x65;
				break;
			}
		}
		tempArray[3] = (new String(resArray)).intern();
		
		messages = tempArray;
	}
	
	public RetryHandler(int retryCount, int sleepTimeMs, boolean retryOnSentRequest) {
		this(retryCount, sleepTimeMs, retryOnSentRequest, true);
	}
	
	RetryHandler() {
		// Defaults: three retries, 5000 ms pause, no retry once the request was sent, and no
		// pause.
		this(3,5000,false, false);
	}
	
	public RetryHandler(int retryCount, int sleepTimeMs, boolean retryOnSentRequest, boolean rebootHandler) {
		this.retryCount = retryCount;
		this.sleepTime = sleepTimeMs;
		this.retryOnSentRequest = retryOnSentRequest;
		this.rebootHandler = rebootHandler;
	}

	public boolean retryMethod(HttpMethod method, IOException exception, int retryCount) {
		if (method == null) {
			throw new IllegalArgumentException(messages[3]);
		}
		if (exception == null) {
			throw new IllegalArgumentException(messages[1]);
		}
		// With a limit of 3, attempts 1 to 3 may be retried and attempt 4 returns false.
		if (retryCount > this.retryCount) {
			return false;
		}
		// These transient network failures are retried whether or not the request was already
		// sent.
		if (exception instanceof NoHttpResponseException
				|| exception instanceof InterruptedIOException
				|| exception instanceof ConnectException
				|| exception instanceof ConnectTimeoutException
				|| exception instanceof SocketException) {				
			if (this.logger != null)
				this.logger.trace(messages[2] + exception.toString());
			if (this.rebootHandler) {
				try {
					if (this.logger != null)
							this.logger.trace(messages[0]+ sleepTime);
					// Blocks the calling thread for the whole pause before the client tries again.
					Thread.sleep(sleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// Restores the interrupt flag so callers still see it, and gives up instead of
					// retrying.
					Thread.currentThread().interrupt();
					return false;
				}
			}
			return true;
		}
		// An unresolved host is never retried.
		if (exception instanceof UnknownHostException) {
			if (this.logger != null)
				this.logger.trace(messages[2] + exception.toString());
			return false;
		}
		if (exception instanceof NoRouteToHostException){
			if (retryCount > 3){
				if (this.logger != null)
					this.logger.trace(messages[2] + exception.toString());
				return true;
			}
		}
		// Any other IOException is retried only if the request had not been sent, unless
		// retryOnSentRequest allows it.
		if (method.isRequestSent() && !this.retryOnSentRequest) {
			return false;
		}
		return true;
	}
	
	/**
	 * Configured pause; it is applied only when rebootHandler is true.
	 */
	public int getSleepTime() {
		return sleepTime;
	}
	
	public boolean isRebootHandler() {
		return rebootHandler;
	}
	
	/**
	 * Replaces any earlier logger; passing null turns tracing off.
	 */
	public void addLogger(Logger l){
		this.logger = l;
	}
	
	public int getRetryCount() {
		return retryCount;
	}

}
