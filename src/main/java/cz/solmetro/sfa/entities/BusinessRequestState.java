/*
 * Lists the states of a business request, each with a one-character code, a string resource for
 * its display name and a color resource. Two static helpers translate between a state and a
 * three-position checkbox value: 0 for open, 1 for resolved and 2 for anything else.
 */
package cz.solmetro.sfa.entities;

import android.content.Context;

import cz.solmetro.amber.entities.IContextNameProvider;
import cz.solmetro.amber.entities.ISfaEnum;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;

public enum BusinessRequestState implements ISfaEnum, IContextNameProvider {
    NOT_SET('-', R.string._none_, R.color.black), OPEN('O',
            R.string.business_request_state_open, R.color.blue01), RESOLVED(
            'R', R.string.business_request_state_resolved, R.color.green02), CANCELED(
            'C', R.string.business_request_state_canceled, R.color.gray01);

    //#region Members
    private char _value;
    private int _resourceId;
    private int _colorId;
    //#endregion

    //#region Constructor
    BusinessRequestState(char p_value, int resourceId, int colorId) {
        _value = p_value;
        _resourceId = resourceId;
        _colorId = colorId;
    }

    //#endregion

    // #region Properties
    @Override
    public char getValue() {
        return _value;
    }

    public int getResourceId() {
        return _resourceId;
    }

    public int getColorId() {
        return _colorId;
    }

    /**
     * Resolves the color resource through SfaApp.getResString and returns it as a string, unlike
     * getColorId, which returns the raw resource id.
     */
    public String getColor() {
        return SfaApp.getResString(_colorId);
    }

    @Override
    public String getName(Context context) {
        return context.getString(_resourceId);
    }

    // #endregion

    //#region Static

    public static int convertRequestStateToCheckBoxState(
            BusinessRequestState requestState) {
        // Null and OPEN give 0, RESOLVED gives 1, and CANCELED and NOT_SET both give 2.
        return requestState == null || requestState.equals(BusinessRequestState.OPEN) ? 0
                : requestState.equals(BusinessRequestState.RESOLVED) ? 1 : 2;
    }

    public static BusinessRequestState convertCheckBoxStateToRequestState(
            int checkBoxState) {
        // Any value other than 0 or 1 yields CANCELED, so NOT_SET does not round-trip: NOT_SET
        // becomes 2 and 2 becomes CANCELED, while null becomes 0 and then OPEN.
        switch (checkBoxState) {
            case 0:
                return BusinessRequestState.OPEN;
            case 1:
                return BusinessRequestState.RESOLVED;
            default:
                return BusinessRequestState.CANCELED;
        }
    }

    //#endregion
}
