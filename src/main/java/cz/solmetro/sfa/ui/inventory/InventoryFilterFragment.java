/*
 * Lets the user narrow the inventory list by store type and by name. Each change is written into
 * the current InventoryFilter, which is then passed to the host activity if that activity is an
 * IMasterContainer. setFilter can run before or after the views exist: updateControls does nothing
 * until txtName is bound, and onActivityCreated calls it again once a filter has been set. While
 * updateControls copies filter values into the widgets, preventFiltering is raised so that the
 * widgets' own callbacks do not trigger a re-filter. The spinner's leading null entry stands for
 * no store-type restriction.
 */
package cz.solmetro.sfa.ui.inventory;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.utils.EqualUtils;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.SimpleObjectAdapter;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.SkuStoreType;
import cz.solmetro.sfa.filters.InventoryFilter;
import cz.solmetro.sfa.ui.IFilterFragment;
import cz.solmetro.sfa.ui.IMasterContainer;

import java.util.ArrayList;
import java.util.List;

public class InventoryFilterFragment extends FragmentBase implements IFilterFragment {

    /**
     * Set through setFilter and changed in place by both listeners. The listeners read it without
     * a null check, so a filter must be set before the user touches the controls.
     */
    private InventoryFilter _filter;

    @IView
    private Spinner spStoreType;
    @IView
    private TextView txtName;

    private SimpleObjectAdapter<SkuStoreType> _storeAdapter;

    /**
     * True only while updateControls writes filter values into the widgets. Both listeners and
     * onFilterChanged check it so those programmatic changes are ignored.
     */
    private boolean preventFiltering = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.inventory_filter;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must run before any updateControls call, because that method looks up spinner positions
        // in _storeAdapter.
        loadSkuStoreTypes();

        spStoreType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (preventFiltering) {
                    return;
                }
                SkuStoreType selected = spStoreType.getSelectedItem() == null ? null : (SkuStoreType) spStoreType.getSelectedItem();
                // Returns early when the selected id already equals the filter's id, for example
                // when the leading null item is selected and the filter has no store type, so no
                // redundant filter call is made.
                if (EqualUtils.areEqual(_filter.storeTypeId, (selected == null ? null : selected.getId()))) {
                    return;
                }
                _filter.storeTypeId = (selected == null ? null : selected.getId());
                onFilterChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        txtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (preventFiltering) {
                    return;
                }
                String value = txtName.getText().toString();
                // A cleared text box is stored as null, which is the same value as a filter with
                // no name set.
                if (value.isEmpty()) {
                    value = null;
                }
                _filter.name = value;
                onFilterChanged();
            }
        });


        if (_filter != null) {
            updateControls();
        }
    }

    @Override
    public void setFilter(Object filter) {
        _filter = (InventoryFilter) filter;
        updateControls();
    }

    public InventoryFilter getFilter() {
        return _filter;
    }

    //region Private members
    private void updateControls() {
        // txtName stays null until the views are bound, so a filter set earlier is only stored
        // here and applied from onActivityCreated.
        if (txtName == null) {
            return;
        }
        preventFiltering = true;

        if (_filter.storeTypeId != null) {
            // The store type is loaded again by id, and the adapter is asked for that entity's
            // position.
            spStoreType.setSelection(_storeAdapter.getPosition(getDao(SkuStoreType.class).load(_filter.storeTypeId)));
        } else {
            // Position 0 is the null entry that loadSkuStoreTypes inserts first.
            spStoreType.setSelection(0);
        }

        txtName.setText(_filter.name);

        preventFiltering = false;
    }

    private void onFilterChanged() {
        if (preventFiltering) {
            return;
        }
        Activity activity = getActivity();
        // If there is no activity, or it is not an IMasterContainer, the changed filter goes
        // nowhere.
        if (activity instanceof IMasterContainer) {
            ((IMasterContainer) activity).filter(_filter);
        }
    }

    private void loadSkuStoreTypes() {
        List<SkuStoreType> storeTypes = new ArrayList<>();

        storeTypes.add(getDao(SkuStoreType.class).load(CatalogContainer.SkuStoreTypes.PERSONAL));
        storeTypes.add(getDao(SkuStoreType.class).load(CatalogContainer.SkuStoreTypes.CUSTOMER));
        // Inserted after both loads, so the final order is null, PERSONAL, CUSTOMER and position 0
        // is the unfiltered choice.
        storeTypes.add(0, null); // add an empty item

        _storeAdapter = Utils.createSimpleEntityAdapter(getActivity(), storeTypes, new DefaultNameFormatter(R.string.filter_all));
        spStoreType.setAdapter((SimpleEntityAdapter) _storeAdapter);
    }
    //endregion

}
