/*
 * Plain checked exception outside the SyncException hierarchy, with the four standard constructors
 * and no localized message, so its type is the only thing that sets it apart.
 */
package cz.solmetro.amber.sync.exceptions;

public class SyncServerNoContentException extends Exception
{

	private static final long serialVersionUID = 5020413002872968751L;

	public SyncServerNoContentException()
	{
		super();
	}

	public SyncServerNoContentException(String detailMessage)
	{
		super(detailMessage);
	}

	public SyncServerNoContentException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}

	public SyncServerNoContentException(Throwable throwable)
	{
		super(throwable);
	}
    
}
