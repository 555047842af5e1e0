/*
 * Approach step that hides the given element on the activity, for example the progress dialog
 * shown by StartProgress on the same element.
 */
package cz.solmetro.sfa.ui.common;

import androidx.fragment.app.FragmentActivity;

public final class FinishProgress implements ActivityApproach
{
    private final ActivityElement element;

    public FinishProgress(
            ActivityElement element)
    {
        this.element = element;
    }

    @Override
    public void process(FragmentActivity activity) throws Exception
    {
        this.element.hide(activity);
    }
}
