/*
 * Callback through which a result hands over the dialog it wants shown.
 */
package cz.solmetro.sfa.ares;

import androidx.fragment.app.DialogFragment;

public interface AresResultListener {
	void showDialog(AresServiceResult source, DialogFragment dialog);
}
