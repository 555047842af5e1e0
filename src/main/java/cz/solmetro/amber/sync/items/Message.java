/*
 * Immutable progress message that pairs a text with a MessageType; the one-argument constructor
 * defaults the type to INFO.
 */
package cz.solmetro.amber.sync.items;

public class Message
{
	private final MessageType _type;
	private final String _message;
	
	public Message(final String message)
	{
		this(MessageType.INFO, message);
	}
	
	public Message(final MessageType type, final String message)
	{
		_type = type;
		_message = message;
	}
	
	/**
	 * @return the type
	 */
	public MessageType getType()
	{
		return _type;
	}

	/**
	 * @return the message
	 */
	public String getMessage()
	{
		return _message;
	}
}
