/*
 * Signals a failure while extracting data from JSON, keeping the caller's detail text so both the
 * English and the localized message can repeat it.
 */
package cz.solmetro.amber.sync.exceptions;

import android.content.Context;

import cz.solmetro.amber.R;

public class JsonHandlingException extends SyncException {
	private static final long serialVersionUID = 6041800135197876456L;

	private String _detailMessage;

    public JsonHandlingException(String detailMessage, Exception cause){
		super(detailMessage, cause);
		_detailMessage = detailMessage;
    }

	/* (non-Javadoc)
	 * @see java.lang.Throwable#getMessage()
	 */
	@Override
	public String getMessage() {
		return "Error extracting JSON " + _detailMessage;
	}

	@Override
	public String getLocalizedMessage(Context context) {
		// With no cause, getCauseMessage returns an empty string, so the text ends with the
		// resource, the detail and a trailing space; with a cause it adds ": " and the cause's
		// message.
		String causeMessage = getCauseMessage();
		if (causeMessage == null || causeMessage.isEmpty()) {
			causeMessage = getCause() != null ? getCause().toString() : "";
		}
		return context.getString(R.string.sync_json_extracting_error) + " " + _detailMessage + " " + causeMessage;
	}
}
