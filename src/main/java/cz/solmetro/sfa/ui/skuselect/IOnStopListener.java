/*
 * Callback that tells a listener a given fragment's stop was called.
 */
package cz.solmetro.sfa.ui.skuselect;

import androidx.fragment.app.Fragment;

public interface IOnStopListener {
    void onStopCalled(Fragment fragment);
}
