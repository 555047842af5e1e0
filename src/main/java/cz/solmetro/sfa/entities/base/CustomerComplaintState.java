/*
 * Lifecycle states of a complaint, each with a one-character code, a display-name string resource
 * and an allowed flag; NOT_SET is the only state whose isAllowed returns false. Names resolve
 * through the application instance or a Context supplied by the caller.
 */
package cz.solmetro.sfa.entities.base;

import android.content.Context;

import cz.solmetro.amber.entities.IAllowableEnum;
import cz.solmetro.amber.entities.IContextNameProvider;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.ISfaEnum;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;

public enum CustomerComplaintState implements ISfaEnum, INameProvider, IContextNameProvider, IAllowableEnum
{
    NOT_SET('-', R.string.not_set, false),

    NEW('N', R.string.complaint_state_new, true),

    IN_PROCESS('I', R.string.complaint_state_in_process, true),

    RESOLVED('R', R.string.complaint_state_resolved, true),

    CANCELED('C', R.string.complaint_state_canceled, true);

    private char _value;
    private int _resourceId;
    private boolean allowed;

    CustomerComplaintState(char value, int resourceId, boolean allowed)
    {
        _value = value;
        _resourceId = resourceId;
        this.allowed = allowed;
    }

    public int getResourceId()
    {
        return _resourceId;
    }

    @Override
    public String getName()
    {
        // Uses the application instance as the Context; getName(Context) below takes it from the
        // caller instead.
        return SfaApp.getInstance().getString(_resourceId);
    }

    @Override
    public String getName(Context context)
    {
        return context.getString(_resourceId);
    }

    @Override
    public char getValue()
    {
        return _value;
    }

    @Override
    public boolean isAllowed()
    {
        return allowed;
    }
}
