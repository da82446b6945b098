/*
 * Replaces each named method's handler in server.calls with one that throws IOException, keeping
 * the handlers it displaced, and close puts those back; try-with-resources restores the server
 * when the block ends.
 */
package server;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** The network failing the app's requests for some of the server's methods (an HTTP error), until it is closed. */
public class Outage implements AutoCloseable {
	private final StandInServer server;
	private final Map<String, StandInServer.Call> kept = new HashMap<String, StandInServer.Call>();

	public Outage(StandInServer server, String... methods) {
		this.server = server;
		for (String m : methods) {
			kept.put(m, server.calls.put(m, r -> {
				throw new IOException("outage of " + m);
			}));
		}
	}

	@Override
	public void close() {
		server.calls.putAll(kept);
	}
}
