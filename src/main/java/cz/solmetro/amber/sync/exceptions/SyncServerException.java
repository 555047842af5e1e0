/*
 * Checked exception holding a server message plus a separate additional-info string, which is
 * stored as given and returned by getAdditionalInfo.
 */
package cz.solmetro.amber.sync.exceptions;

public class SyncServerException extends Exception
{

	private static final long serialVersionUID = 5020413002872968751L;

	private final String _additionalInfo;

	public SyncServerException(String message, String additionalInfo)
	{
		super(message);
		_additionalInfo = additionalInfo;
	}

	public String getAdditionalInfo()
	{
		return _additionalInfo;
	}

}
