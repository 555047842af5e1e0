/*
 * Fatal sync failure for a server that cannot be reached, wrapping the underlying cause.
 */
package cz.solmetro.amber.sync.exceptions;

import android.content.Context;

import cz.solmetro.amber.R;

public class ServerAvailabilityException extends SyncFatalException {
	private static final long serialVersionUID = -8329990151061850360L;

	public ServerAvailabilityException(Throwable e) {
        super(e);
	}

	@Override
	public String getMessage() {
		// With a cause whose message is "timeout" this gives "Server is not available: timeout";
		// the localized form appends the same suffix to a resource string.
		return "Server is not available" + getCauseMessage();
	}

	/* (non-Javadoc)
	 * @see cz.solmetro.amber.sync.exceptions.SyncException#getLocalizedMessage(android.content.Context)
	 */
	@Override
	public String getLocalizedMessage(Context context) {
		return context.getString(R.string.sync_server_not_found) + getCauseMessage();
	}

}
