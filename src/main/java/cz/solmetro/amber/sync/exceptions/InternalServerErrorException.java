/*
 * Signals a sync failure reported as an internal server error; it has no message or cause of its
 * own, and the user sees a fixed text from a string resource.
 */
package cz.solmetro.amber.sync.exceptions;

import android.content.Context;

import cz.solmetro.amber.R;

public class InternalServerErrorException extends SyncException
{
	private static final long serialVersionUID = -3395668039411829700L;

    public InternalServerErrorException() {
    }

	/* (non-Javadoc)
	 * @see cz.solmetro.amber.sync.exceptions.SyncException#getLocalizedMessage(android.content.Context)
	 */
	@Override
	public String getLocalizedMessage(Context context)
	{
		return context.getString(R.string.sync_internal_server_error);
	}

}
