/*
 * Fatal sync failure for rejected credentials; it holds no cause or detail, so both the English
 * and the localized message are fixed texts.
 */
package cz.solmetro.amber.sync.exceptions;

import android.content.Context;

import cz.solmetro.amber.R;

public class LoginException extends SyncFatalException
{
	private static final long serialVersionUID = 2374674260407291170L;

	/* (non-Javadoc)
	 * @see cz.solmetro.amber.sync.exceptions.SyncException#getLocalizedMessage(android.content.Context)
	 */
	@Override
	public String getLocalizedMessage(Context context)
	{
		return context.getString(R.string.sync_invalid_credentials);
	}

	@Override
	public String getMessage() {
		return "Invalid credentials";
	}
}
