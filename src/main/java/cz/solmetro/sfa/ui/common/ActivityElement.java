/*
 * Describes something that can be shown and hidden on a fragment activity, where either call may
 * throw.
 */
package cz.solmetro.sfa.ui.common;

import androidx.fragment.app.FragmentActivity;

public interface ActivityElement
{
    void show(FragmentActivity activity) throws Exception;
    void hide(FragmentActivity activity) throws Exception;
}
