/*
 * Checked exception wrapping a failure during an update package download; it sits outside
 * SyncException but appends its cause the same way.
 */
package cz.solmetro.amber.sync.exceptions;

import android.content.Context;

import cz.solmetro.amber.R;

public class UpdateDownloadException extends Exception {

	private static final long serialVersionUID = -6409061568845482708L;

	public UpdateDownloadException(Throwable e) {
        super(e);
    }

	/* (non-Javadoc)
	 * @see java.lang.Throwable#getMessage()
	 */
	@Override
	public String getMessage()
	{
		return "Error occured during downloading update package" + getCauseMessage();
	}

	public String getLocalizedMessage(Context context)
	{
		return context.getString(R.string.error_downloading_udpate) + getCauseMessage();
	}

	/**
	 * Gives ": " and the cause's message, or an empty string without a cause, and both message
	 * methods append it.
	 */
	protected String getCauseMessage()
	{
		return getCause() != null ? ": " + getCause().getMessage() : "";
	}
}
