/*
 * Base class for approaches whose behavior is fixed by the approach passed to the constructor; the
 * final process method delegates every call to it.
 */
package cz.solmetro.sfa.ui.common;

import androidx.fragment.app.FragmentActivity;

public abstract class ActivityApproachWrap implements ActivityApproach
{
    private final ActivityApproach origin;

    public ActivityApproachWrap(ActivityApproach origin)
    {
        this.origin = origin;
    }

    public final void process(FragmentActivity activity) throws Exception
    {
        this.origin.process(activity);
    }
}
