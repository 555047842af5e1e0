/*
 * Reads the server's reply to a password change from JSON into a success flag and a result text,
 * both fixed at construction.
 */
package cz.solmetro.amber.changepassword;

import cz.solmetro.amber.utils.JsonUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPasswordChangeResponse {

    // #region Members

    private final boolean wasSuccessfull;

    private final String resultText;

    // #endregion

    // #region Ctor

    public UserPasswordChangeResponse(JSONObject jsonObject) throws JSONException {
        // Keys must match the names in the server's reply exactly.
        wasSuccessfull = JsonUtility.GetBoolean(jsonObject, "WasSuccessfull",false);

        resultText = JsonUtility.GetString(jsonObject, "ResultText",true);
    }

    // #endregion

    // #region Getters

    public boolean getWasSuccessfull() {
        return wasSuccessfull;
    }

    public String getResultText() {
        return resultText;
    }

    // #endregion
}
