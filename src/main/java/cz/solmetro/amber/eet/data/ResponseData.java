/*
 * Parses a server response JSON object once, in the constructor, into immutable fields: the result
 * state, an error code and description, warnings split into an array, and the nested Entities
 * object, which is kept as raw JSON.
 */
package cz.solmetro.amber.eet.data;

import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.amber.utils.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseData {

	private final RegisterEETSaleResponseState _resultState;
	private final String _errorDescription;
	private final Integer _errorCode;
	private final String[] _warnings;
	private final JSONObject _entitiesJson;

	public ResponseData(JSONObject json) throws JSONException {
		_resultState = JsonUtility.GetEnum(json, "ResultState", false, RegisterEETSaleResponseState.class);
		_errorDescription = JsonUtility.GetString(json, "ErrorDescription", true);
		_errorCode = JsonUtility.GetInteger(json, "ErrorCode", true);
		String warnings = JsonUtility.GetString(json, "WarningMesssages", true);
		// An empty warning text gives a zero-length array, not null; otherwise "a\nb" becomes
		// ["a", "b"].
		_warnings = TextUtils.isEmpty(warnings) ? new String[0] : warnings.split("\n");
		// isNull is true both for a JSON null and for a missing key, so both give null; a value
		// that is not an object fails the cast with ClassCastException.
		_entitiesJson = json.isNull("Entities") ? null : (JSONObject) json.get("Entities");
	}

	public RegisterEETSaleResponseState getResultState() {
		return _resultState;
	}

	public Integer getErrorCode() {
		return _errorCode;
	}

	public String getErrorDescription() {
		return _errorDescription;
	}

	public String[] getWarnings() {
		return _warnings;
	}

	public JSONObject getEntitiesJson() {
		return _entitiesJson;
	}
}
