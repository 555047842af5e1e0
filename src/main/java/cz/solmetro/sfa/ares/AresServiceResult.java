/*
 * Serializable lookup outcome that knows how to present itself to a listener.
 */
package cz.solmetro.sfa.ares;

import java.io.Serializable;

public interface AresServiceResult extends Serializable {

	void processResult(AresResultListener listener);

}
