/*
 * Fatal sync failure raised when required settings are empty. Two flags, fixed at construction,
 * record whether the server URL and the user name were missing, and both message methods build
 * their text from those flags.
 */
package cz.solmetro.amber.sync.exceptions;

import android.content.Context;

import cz.solmetro.amber.R;
import cz.solmetro.amber.utils.StringBuilderEx;

public class InvalidSettingsException extends SyncFatalException
{
	private static final long serialVersionUID = -6434061319359308823L;

	private final boolean _emptyServerUrl;

	private final boolean _emptyUserName;

	public InvalidSettingsException(boolean emptyServerUrl, boolean emptyUserName) {
		_emptyServerUrl = emptyServerUrl;
		_emptyUserName = emptyUserName;
	}

	public boolean isEmptyServerUrl() {
		return _emptyServerUrl;
	}

	public boolean isEmptyUserName() {
		return _emptyUserName;
	}

	/* (non-Javadoc)
	 * @see java.lang.Throwable#getMessage()
	 */
	@Override
	public String getMessage() {
		// Appends one English phrase for each flag that is set, using the builder's "; "
		// separator; with neither flag set the text comes from an empty builder.
		StringBuilderEx resultText = new StringBuilderEx();
		resultText.setSeparator("; ");
		if (_emptyServerUrl) {
			resultText.append("Server URL is empty");
		}
		if (_emptyUserName) {
			resultText.append("User name is empty");
		}
		return resultText.toString();
	}

	/* (non-Javadoc)
	 * @see cz.solmetro.amber.sync.exceptions.SyncException#getLocalizedMessage(android.content.Context)
	 */
	@Override
	public String getLocalizedMessage(Context context) {
		// Makes the same flag checks as getMessage, but each part is a string resource resolved
		// through the context passed to the builder.
		StringBuilderEx resultText = new StringBuilderEx(context);
		resultText.setSeparator("; ");
		if (_emptyServerUrl) {
			resultText.appendCtx(R.string.sync_check_preference_invalid_server);
		}
		if (_emptyUserName) {
			resultText.appendCtx(R.string.sync_check_preference_invalid_username);
		}
		return resultText.toString();
	}

}
