package cz.solmetro.amber.sync.server.utils;

/**
 * Provide an instance of ReconnectionCounter class
 */
public class ReconnectionCounterProvider {

	/**
	 * Creates a new instance of ReconnectionCounter
	 * @return
	 */
	public ReconnectionCounter createInstance() {
		// Default provider yields a counter that never retries.
		return new ReconnectionCounter();
	}
}
