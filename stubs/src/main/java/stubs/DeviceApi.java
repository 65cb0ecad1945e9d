/*
 * Stand-in for a printer's device API (apps, memory, reboot, firmware, service-program servlet),
 * as 002_rxop calls it.
 */
package stubs;

import java.io.IOException;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

class DeviceApi implements HttpHandler {

	private final PrinterStub stub;
	private final StubDevice device;

	DeviceApi(PrinterStub stub, StubDevice device) {
		this.stub = stub;
		this.device = device;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		exchange.sendResponseHeaders(404, -1);
		exchange.close();
	}
}
