package cz.solmetro.sfa.ares;

/**
 * Placeholder result for a running lookup; it never calls the listener.
 */
public class AresServiceNoResult implements AresServiceResult {

	private static final long serialVersionUID = 3780493418182763328L;

	@Override
	public void processResult(AresResultListener listener) {
		// no result, no listener call
	}
}
