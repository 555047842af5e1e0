/*
 * Processing states of a financial statement. Each state carries a stored character, a string
 * resource for its name, an allowed flag and a color resource. PROCESSED (green) and NOT_PROCESSED
 * (red) are both allowed. The context-free getName resolves the name through SfaApp's application
 * context.
 */
package cz.solmetro.sfa.entities;

import android.content.Context;

import cz.solmetro.amber.entities.IAllowableEnum;
import cz.solmetro.amber.entities.IContextNameProvider;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.ISfaEnum;
import cz.solmetro.amber.ui.IColorableByResource;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;

public enum FinancialStatementState implements ISfaEnum, IAllowableEnum, IContextNameProvider, INameProvider, IColorableByResource {
    /**
     * NOT_SET is stored as '-' and is the only state with isAllowed false. Its color resource 0 is
     * never a valid Android resource id, so it carries no color.
     */
    NOT_SET('-', R.string._none_, false, 0),
    PROCESSED('P', R.string.financial_statement_state_processed, true, R.color.state_green02),
    NOT_PROCESSED('N', R.string.financial_statement_state_not_processed, true, R.color.state_red02);

    private final int _resourceId;
    private final int _colorResId;
    private final boolean _isAllowed;
    private final char _value;

    FinancialStatementState(char value, int resourceId, boolean isAllowed, int colorResId) {
        _value = value;
        _resourceId = resourceId;
        _isAllowed = isAllowed;
        _colorResId = colorResId;
    }

    @Override
    public String getName(Context context) {
        return context.getString(_resourceId);
    }

    @Override
    public char getValue() {
        return _value;
    }

    public int getResourceId() {
        return _resourceId;
    }

    @Override
    public boolean isAllowed() {
        return _isAllowed;
    }

    /**
     * Returns a color resource id, not a color value; it must be resolved through a Context.
     */
    @Override
    public int getResourceColor() {
        return _colorResId;
    }

    @Override
    public String getName() {
        return getName(SfaApp.getContext());
    }
}
