/*
 * Fatal sync failure raised when there is no internet connection; it holds no state, and both its
 * English message and its localized message from a string resource are constant.
 */
package cz.solmetro.amber.sync.exceptions;

import android.content.Context;

import cz.solmetro.amber.R;

public class NotOnlineException extends SyncFatalException
{
	private static final long serialVersionUID = 2374674260407291170L;

	public NotOnlineException(){
	}

	/* (non-Javadoc)
	 * @see cz.solmetro.amber.sync.exceptions.SyncException#getLocalizedMessage(android.content.Context)
	 */
	@Override
	public String getLocalizedMessage(Context context)
	{
		return context.getString(R.string.sync_check_internet_connection_error);
	}

	@Override
	public String getMessage() {
		return "There is no connection to the internet";
	}
}
