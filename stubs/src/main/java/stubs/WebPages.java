/*
 * Stand-in for a printer's own web pages (login, settings pages), as the tool's Wim*Target and
 * AdminPwdConfTarget classes read and post them.
 */
package stubs;

import java.io.IOException;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

class WebPages implements HttpHandler {

	private final StubDevice device;

	WebPages(StubDevice device) {
		this.device = device;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		exchange.sendResponseHeaders(404, -1);
		exchange.close();
	}
}
