/*
 * Enumerates business target kinds (sales, merchandising, distribution, other), each pairing a
 * one-character code with a string resource for its name and a color resource. getName resolves
 * the name through the supplied Context, while getColor resolves the color id through the
 * application instance, so it needs no Context argument.
 */
package cz.solmetro.sfa.entities;

import android.content.Context;

import cz.solmetro.amber.entities.IContextNameProvider;
import cz.solmetro.amber.entities.ISfaEnum;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;

public enum BusinessTargetType implements ISfaEnum, IContextNameProvider {

    // #region Members
    SALES('S', R.string.target_type_sales, R.color.sfa_red),

    MERCHANDISING('M', R.string.target_type_merchandisig, R.color.sfa_orange),

    DISTRIBUTION('D', R.string.target_type_distribution, R.color.sfa_green),

    OTHER('O', R.string.target_type_other, R.color.sfa_blue_light);
    // #endregion

    // #region Members
    private char _value;
    private int _resourceId;
    private int _colorId;
    // #endregion

    // #region Constructor
    BusinessTargetType(char p_value, int resourceId, int colorId) {
        _value = p_value;
        _resourceId = resourceId;
        _colorId = colorId;
    }

    // #endregion

    // #region Properties
    @Override
    public char getValue() {
        return _value;
    }

    public int getResourceId() {
        return _resourceId;
    }

    @Override
    public String getName(Context context) {

        return context.getString(_resourceId);
    }

    public String getColor() {
        // Relies on SfaApp.getInstance(), so the application object must exist before this is
        // called.
        return SfaApp.getInstance().getString(_colorId);
    }

    // #endregion
}
