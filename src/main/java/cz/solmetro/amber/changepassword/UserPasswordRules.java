/*
 * Holds the password rules the server returns: a minimum length, and whether mixed-case letters,
 * digits and special characters are required. All four values are read from JSON once in the
 * constructor and exposed through getters. A JSONException from JsonUtility propagates to the
 * caller, which in UserPasswordRulesLoader ends in its general error handler.
 */
package cz.solmetro.amber.changepassword;

import cz.solmetro.amber.utils.JsonUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPasswordRules {

    // #region Ctor and Members

    private final int _minPasswordLength;

    private final boolean _capitalAndSmallLetterRequired;

    private final boolean _numericCharRequired;

    private final boolean _specialCharRequired;

    public UserPasswordRules(JSONObject jsonObject) throws JSONException {

        // Each key carries the Rule_ prefix used in the server's reply.
        _minPasswordLength = JsonUtility.GetInteger(jsonObject,"Rule_MinPasswordLength",false);

        _capitalAndSmallLetterRequired = JsonUtility.GetBoolean(jsonObject, "Rule_CapitalAndSmallLetterRequired", false);

        _numericCharRequired = JsonUtility.GetBoolean(jsonObject, "Rule_NumericCharRequired", false);

        _specialCharRequired = JsonUtility.GetBoolean(jsonObject, "Rule_SpecialCharRequired", false);
    }

    // #endregion


    // #region Getters

    public int getMinPasswordLength() {
        return _minPasswordLength;
    }

    public boolean getCapitalAndSmallLetterRequired() {
        return _capitalAndSmallLetterRequired;
    }

    public boolean getNumericCharRequired() {
        return _numericCharRequired;
    }

    public boolean getSpecialCharRequired() {
        return _specialCharRequired;
    }

    // #endregion
}
