/*
 * Fatal sync failure for a URL that was not found; the user sees the same resource text as for an
 * invalid server URL.
 */
package cz.solmetro.amber.sync.exceptions;

import android.content.Context;

import cz.solmetro.amber.R;

public class UrlNotFoundException extends SyncFatalException {
	private static final long serialVersionUID = 8015032937072095362L;

	/* (non-Javadoc)
	 * @see java.lang.Throwable#getMessage()
	 */
	@Override
	public String getMessage() {
		// No constructor sets a cause, so the suffix stays empty unless initCause was called,
		// leaving only the fixed text.
		return "URL not found " + getCauseMessage();
	}

	/* (non-Javadoc)
	 * @see cz.solmetro.amber.sync.exceptions.SyncException#getLocalizedMessage(android.content.Context)
	 */
	@Override
	public String getLocalizedMessage(Context context) {
		return context.getString(R.string.sync_invalid_server_url) + getCauseMessage();
	}

}
