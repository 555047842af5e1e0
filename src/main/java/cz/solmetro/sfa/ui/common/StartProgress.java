/*
 * Approach step that shows the given element on the activity; FinishProgress on the same element
 * hides it again.
 */
package cz.solmetro.sfa.ui.common;

import androidx.fragment.app.FragmentActivity;

public final class StartProgress implements ActivityApproach
{
    private final ActivityElement element;

    public StartProgress(ActivityElement element)
    {
        this.element = element;
    }

    @Override
    public void process(FragmentActivity activity) throws Exception
    {
        this.element.show(activity);
    }
}
