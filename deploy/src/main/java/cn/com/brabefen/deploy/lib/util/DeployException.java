package cn.com.brabefen.deploy.lib.util;

/**
 * A failed deploy step. The error code leads the message, for example "10001: ...", since callers
 * read only getMessage().
 */
public class DeployException extends Exception {

	private static final long serialVersionUID = 1L;

	public DeployException(int code, String msg) {
		super(code + ": " + msg);
	}
}
