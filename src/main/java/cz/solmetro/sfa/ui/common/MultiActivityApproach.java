/*
 * Combines several approaches into one that runs each of them, in iteration order, on the same
 * activity.
 */
package cz.solmetro.sfa.ui.common;

import androidx.fragment.app.FragmentActivity;

import cz.solmetro.amber.iterable.IterableOf;

public final class MultiActivityApproach implements ActivityApproach
{
    private final Iterable<ActivityApproach> approaches;

    public MultiActivityApproach(ActivityApproach... approaches)
    {
        this(new IterableOf<ActivityApproach>(approaches));
    }

    public MultiActivityApproach(Iterable<ActivityApproach> approaches)
    {
        this.approaches = approaches;
    }

    @Override
    public void process(FragmentActivity activity) throws Exception
    {
        // An exception from one approach ends the loop, so the approaches after it do not run; an
        // empty iterable does nothing.
        for(ActivityApproach approach : this.approaches)
            approach.process(activity);
    }
}
