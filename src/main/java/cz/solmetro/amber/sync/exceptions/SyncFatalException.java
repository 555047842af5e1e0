/*
 * Abstract layer between SyncException and failures such as login, settings, URL, server
 * availability, rejection and offline; it only forwards the four standard constructors and keeps
 * the localized-message contract.
 */
package cz.solmetro.amber.sync.exceptions;

import android.content.Context;

public abstract class SyncFatalException extends SyncException
{
	private static final long serialVersionUID = -2791502322552628266L;

	public SyncFatalException()
	{
		super();
	}

	public SyncFatalException(String detailMessage)
	{
		super(detailMessage);
	}

	public SyncFatalException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}

	public SyncFatalException(Throwable throwable)
	{
		super(throwable);
	}

	/* (non-Javadoc)
	 * @see cz.solmetro.amber.sync.exceptions.SyncException#getCauseMessage()
	 */
	@Override
	protected String getCauseMessage()
	{
		// Gives the same result as the inherited version: ": " and the cause's message, or an
		// empty string without a cause.
		return getCause() != null ? ": " + getCause().getMessage() : "";
	}

	/**
	 * Declared abstract again, so each concrete subclass still has to supply its own localized
	 * text.
	 */
	@Override
	public abstract String getLocalizedMessage(Context context);
}
