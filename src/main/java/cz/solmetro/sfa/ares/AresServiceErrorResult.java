/*
 * Error outcome holding a message given as raw text or a string resource. When processed it builds
 * an information dialog with the fixed ARES error title and the resolved message, and hands it to
 * the listener.
 */
package cz.solmetro.sfa.ares;

import cz.solmetro.amber.utils.StrRes;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.ui.dialogs.InformationDialog;

public class AresServiceErrorResult implements AresServiceResult {

	private static final long serialVersionUID = 4840942324703929654L;

	private StrRes _errorMessage;

	public AresServiceErrorResult(String text) {
		_errorMessage = new StrRes(text);
	}

	public AresServiceErrorResult(int resId) {
		_errorMessage = new StrRes(resId);
	}

	@Override
	public void processResult(AresResultListener listener) {
		listener.showDialog(this, InformationDialog.newInstance(
				SfaApp.getResString(R.string.ares_load_data_error_title),
				_errorMessage.getText(SfaApp.getContext()),
				null));
	}
}
