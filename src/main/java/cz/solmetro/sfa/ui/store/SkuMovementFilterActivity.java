/*
 * Edits a SkuMovementFilter on its own screen and hands it back. The filter comes from saved state
 * after recreation, otherwise from the intent, otherwise it is a new one. The filter fragment is
 * created once with that object. Every IMasterContainer.filter or resetFilter call replaces
 * _filter, so Apply returns whatever was reported last. Leaving without Apply sets no result here.
 */
package cz.solmetro.sfa.ui.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.filters.SkuMovementFilter;
import cz.solmetro.sfa.ui.IMasterContainer;
import cz.solmetro.sfa.ui.IMasterFragment;

import java.util.UUID;

/**
 * Phone screen for the SKU movement filter: SkuMovementFilterFragment edits the filter passed in
 * SkuMovementSectionFragment.EXTRA_FILTER, and Apply returns it under the same key with RESULT_OK.
 * The fragment reports each change through IMasterContainer.filter, which only keeps it here.
 */
public class SkuMovementFilterActivity extends FragmentActivityBase implements IMasterContainer {

    private static final String STATE_FILTER = "cz.solmetro.sfa.ui.store.SkuMovementFilterActivity.Filter";

    /**
     * Holds the current filter, which onSaveInstanceState saves and the Apply button returns.
     */
    private SkuMovementFilter _filter;

    @Override
    protected int getLayoutResId() {
        return R.layout.personal_store_filter_activity;
    }

    @Override
    protected void onConfigureView(Bundle savedInstanceState) {
        super.onConfigureView(savedInstanceState);

        // Saved state comes first so that edits made before a rotation are not replaced by the
        // intent's original filter.
        if (savedInstanceState != null) {
            _filter = (SkuMovementFilter) savedInstanceState.getSerializable(STATE_FILTER);
        } else {
            _filter = (SkuMovementFilter) getIntent().getSerializableExtra(SkuMovementSectionFragment.EXTRA_FILTER);
        }
        // With no filter in the intent, editing starts from an empty filter.
        if (_filter == null) {
            _filter = new SkuMovementFilter();
        }

        findViewById(R.id.btnApply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                result.putExtra(SkuMovementSectionFragment.EXTRA_FILTER, _filter);
                setResult(RESULT_OK, result);
                finish();
            }
        });

        // Runs only on first start, because after recreation the fragment manager brings back the
        // existing filter fragment.
        if (savedInstanceState == null) {
            SkuMovementFilterFragment filterFragment = new SkuMovementFilterFragment();
            filterFragment.setFilter(_filter);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.pnlFilterFragment, filterFragment)
                    .commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_FILTER, _filter);
    }

    @Override
    public void filter(Object filter) {
        // The fragment's object becomes the result, but nothing leaves this screen until Apply is
        // pressed.
        _filter = (SkuMovementFilter) filter;
    }

    @Override
    public void resetFilter() {
        // Replaces the filter with a new empty one instead of clearing the old object.
        _filter = new SkuMovementFilter();
    }

    @Override
    public void onItemSelected(UUID id) {
    }

    @Override
    public void refreshItem(UUID id) {
    }

    @Override
    public IMasterFragment getLoadedSection() {
        return null;
    }

    @Override
    public Object getFragmentObject(Class<? extends Fragment> fragmentClass) {
        return null;
    }

    @Override
    public void setFragmentObject(Class<? extends Fragment> fragmentClass, Object value) {
    }
}
