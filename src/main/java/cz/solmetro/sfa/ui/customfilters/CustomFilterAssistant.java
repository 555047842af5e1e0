/*
 * Connects a list screen to the filter editors. A fragment implementing ICustomFilterableFragment
 * is registered through setProvider. The assistant then opens either the dialog or the activity,
 * depending on the large_layout boolean resource. It also manages change listeners on the
 * provider's filter and copies the activity's result back into that filter. Without a provider,
 * each method returns early or reports that no filtering is possible.
 */
package cz.solmetro.sfa.ui.customfilters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cz.solmetro.sfa.R;
import cz.solmetro.sfa.ui.customfilters.CustomFilterActivity.CustomFilterDialog;
import cz.solmetro.sfa.ui.customfilters.ICustomFilter.OnCustomFilterChangedListener;

public class CustomFilterAssistant {

    /**
     * showFilter starts the activity with this request code, and updateFilter checks for it.
     */
    public static final int ACTIVITY_REQUEST_CODE_FILTER = 18627;

    private FragmentActivity _activity;
    private Fragment _fragment;
    private ICustomFilterableFragment _filterableFragment;

    public CustomFilterAssistant(FragmentActivity activity, Fragment fragment) {
        _activity = activity;
        _fragment = fragment;
    }

    public void setProvider(ICustomFilterableFragment filterableFragment) {
        _filterableFragment = filterableFragment;
    }

    public void assignListener(OnCustomFilterChangedListener listener) {
        // This does nothing when there is no provider or no filter yet, so call it after
        // setProvider and after the filter exists, or the listener is never registered.
        if (_filterableFragment != null && _filterableFragment.getCustomFilter() != null) {
            _filterableFragment.getCustomFilter().addFilterChangedListener(listener);
        }
    }

    public void removeListener(OnCustomFilterChangedListener listener) {
        if (_filterableFragment != null && _filterableFragment.getCustomFilter() != null) {
            _filterableFragment.getCustomFilter().removeFilterChangedListener(listener);
        }
    }

    public boolean canFilter() {
        return _filterableFragment != null;
    }

    public boolean isFilterEmpty() {
        // Returns true when there is no provider, no filter, or the filter reports itself empty.
        return _filterableFragment == null || _filterableFragment.getCustomFilter() == null || _filterableFragment.getCustomFilter().isEmpty();
    }

    public void showFilter() {
        showFilter(null);
    }

    public void showFilter(Bundle arguments) {

        if (!canFilter()) {
            return;
        }

        boolean isWideScreen = _activity.getResources().getBoolean(R.bool.large_layout);
        if (isWideScreen) {
            CustomFilterDialog dialogFragment = _filterableFragment.getCustomFilterDialog(arguments);
            // The dialog is shown in the provider fragment's child fragment manager. That makes
            // the fragment its parent, which is what the dialog's getTarget resolves to. The cast
            // requires the provider to be a Fragment.
            dialogFragment.show(_filterableFragment == null ? _activity.getSupportFragmentManager() : ((Fragment)_filterableFragment).getChildFragmentManager(), "filter");
        }
        else {
            Intent intent = new Intent(_activity, _filterableFragment.getCustomFilterActivityClass());
            // The filter is parceled, so the activity edits a copy; the original stays unchanged
            // until updateFilter.
            intent.putExtra(CustomFilterActivity.EXTRA_FILTER, _filterableFragment.getCustomFilter());
            if (arguments != null) {
                // Extra arguments are merged into the same extras, and any key they share with the
                // filter extra replaces it.
                intent.putExtras(arguments);
            }
            // The result goes to whichever component started the activity. Its onActivityResult
            // must pass the data to updateFilter.
            if (_filterableFragment == null) {
                _activity.startActivityForResult(intent, ACTIVITY_REQUEST_CODE_FILTER);
            }
            else {
                ((Fragment) _filterableFragment).startActivityForResult(intent, ACTIVITY_REQUEST_CODE_FILTER);
            }
        }
    }

    public void resetFilter() {
        if (!canFilter() || _filterableFragment.getCustomFilter() == null) {
            return;
        }

        _filterableFragment.getCustomFilter().reset();
    }

    public void updateFilter(int requestCode, int resultCode, Intent data) {
        if (requestCode != ACTIVITY_REQUEST_CODE_FILTER) {
            return;
        }

        if (resultCode != Activity.RESULT_OK || _filterableFragment == null || _filterableFragment.getCustomFilter() == null) {
            return;
        }

        // Values are copied into the existing filter instead of replacing it, so the provider
        // keeps the same instance and its registered listeners.
        _filterableFragment.getCustomFilter().updateProperties((ICustomFilter)data.getParcelableExtra(CustomFilterActivity.EXTRA_FILTER));
    }
}
