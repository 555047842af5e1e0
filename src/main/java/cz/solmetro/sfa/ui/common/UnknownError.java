/*
 * A ShowInfo with the app name as title and the unknown-error text as message, both read from the
 * SfaApp instance when constructed.
 */
package cz.solmetro.sfa.ui.common;

import cz.solmetro.amber.text.TextOf;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;

public final class UnknownError extends ActivityApproachWrap
{
    public UnknownError()
    {
        super(new ShowInfo(
                new TextOf(SfaApp.getInstance().getString(R.string.core_app_name)),
                new TextOf(SfaApp.getInstance().getString(R.string.unknown_error))));
    }
}
