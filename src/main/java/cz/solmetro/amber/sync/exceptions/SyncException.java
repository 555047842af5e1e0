/*
 * Base of the sync exceptions that can describe themselves to the user: each subclass supplies a
 * localized message built from a context, and can use getCauseMessage to append its cause.
 */
package cz.solmetro.amber.sync.exceptions;

import android.content.Context;

public abstract class SyncException extends Exception
{
	private static final long serialVersionUID = 1L;

	public SyncException()
	{
		super();
	}

	public SyncException(String detailMessage)
	{
		super(detailMessage);
	}

	public SyncException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}

	public SyncException(Throwable throwable)
	{
		super(throwable);
	}

	protected String getCauseMessage()
	{
		// Returns ": " followed by the cause's message, or an empty string when there is no cause.
		return getCause() != null ? ": " + getCause().getMessage() : "";
	}

	public abstract String getLocalizedMessage(Context context);
}
