/*
 * Declares a step to run against a fragment activity, which may throw.
 */
package cz.solmetro.sfa.ui.common;

import androidx.fragment.app.FragmentActivity;

public interface ActivityApproach
{
    void process(FragmentActivity activity) throws Exception;
}
