package ricoh.rxop.rxinst;

import org.apache.commons.httpclient.HttpMethod;

/**
 * A device call running on its own thread, so that its caller can bound the wait and give up.
 */
public class rxOperation {

	interface Task {
		void run(rxOperation op) throws Exception;
	}

	private final Thread thread;
	private volatile boolean finished;
	private volatile Throwable exception;
	private volatile HttpMethod method;

	rxOperation(final Task task) {
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					task.run(rxOperation.this);
				} catch (Throwable e) {
					exception = e;
				}
				finished = true;
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	/** The request in progress, aborted by kill(). */
	void setMethod(HttpMethod method) {
		this.method = method;
	}

	/** Waits until the call ends or the time is up. */
	public void block(long timeoutMs) throws InterruptedException {
		thread.join(timeoutMs);
	}

	public boolean succeeded() {
		return finished && exception == null;
	}

	public boolean failed() {
		return finished && exception != null;
	}

	public Throwable getException() {
		return exception;
	}

	/** Gives the call up: its request is aborted. */
	public void kill() {
		HttpMethod m = method;
		if (m != null) {
			m.abort();
		}
		thread.interrupt();
	}
}
