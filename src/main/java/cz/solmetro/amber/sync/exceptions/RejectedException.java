/*
 * Fatal sync failure whose message decides which of two texts the user is shown.
 */
package cz.solmetro.amber.sync.exceptions;

import android.content.Context;

import cz.solmetro.amber.R;

public class RejectedException extends SyncFatalException {
	private static final long serialVersionUID = 6166925129680488424L;

	public RejectedException(String message) {
        super(message);
    }

	/* (non-Javadoc)
	 * @see cz.solmetro.amber.sync.exceptions.SyncException#getLocalizedMessage(android.content.Context)
	 */
	@Override
	public String getLocalizedMessage(Context context)
	{
		// A message starting with an uppercase "W" maps to the waiting-for-approval text; any
		// other message maps to the device-rejected text.
		if (getMessage().startsWith("W")) {
			return context.getString(R.string.sync_device_waiting_for_approval);
		}
		return context.getString(R.string.sync_device_rejected);
	}
}
