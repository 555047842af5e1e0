/*
 * Fatal sync failure tied to the server URL, wrapping the exception that exposed the problem as
 * its cause.
 */
package cz.solmetro.amber.sync.exceptions;

import android.content.Context;

import cz.solmetro.amber.R;

public class InvalidServerURLException extends SyncFatalException {
	private static final long serialVersionUID = 8015032937072095362L;

	public InvalidServerURLException(Throwable e) {
        super(e);
	}

	/* (non-Javadoc)
	 * @see java.lang.Throwable#getMessage()
	 */
	@Override
	public String getMessage() {
		// Adds the cause's message after a colon, e.g. a cause with message "bad port" gives
		// "Invalid server URL: bad port"; with no cause nothing is added.
		return "Invalid server URL" + getCauseMessage();
	}

	/* (non-Javadoc)
	 * @see cz.solmetro.amber.sync.exceptions.SyncException#getLocalizedMessage(android.content.Context)
	 */
	@Override
	public String getLocalizedMessage(Context context) {
		return context.getString(R.string.sync_invalid_server_url) + getCauseMessage();
	}

}
