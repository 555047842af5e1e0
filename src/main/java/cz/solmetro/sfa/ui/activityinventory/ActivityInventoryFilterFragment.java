/*
 * Keeps an ActivityInventoryFilter in step with a store spinner, two date pickers, a store-name
 * text field and a three-way accordance radio group. Each change the user makes is sent to the
 * hosting activity when it implements IMasterContainer. The filter object arrives through
 * setFilter and the control listeners edit it in place, so the caller and this fragment share one
 * instance. updateControls copies the filter into the controls while preventFiltering is raised,
 * so those programmatic changes do not come back as filter requests. setFilter may run before or
 * after onActivityCreated, and whichever runs later fills the controls.
 */
package cz.solmetro.sfa.ui.activityinventory;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaTime;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.ui.SfaDateTimePicker;
import cz.solmetro.amber.ui.SfaRadioButtonGroup;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.utils.EqualUtils;
import cz.solmetro.amber.utils.SimpleObjectAdapter;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.SkuStore;
import cz.solmetro.sfa.filters.ActivityInventoryFilter;
import cz.solmetro.sfa.filters.SkuStoreFilter;
import cz.solmetro.sfa.ui.IFilterFragment;
import cz.solmetro.sfa.ui.IMasterContainer;

import java.util.ArrayList;
import java.util.List;

public class ActivityInventoryFilterFragment extends FragmentBase implements IFilterFragment {

    /**
     * Shared with whoever called setFilter; each listener writes its field here directly before
     * calling onFilterChanged.
     */
    private ActivityInventoryFilter _filter;
    /**
     * Holds the active personal stores with a null entry at position 0; updateControls looks up
     * selection positions in it.
     */
    private SimpleObjectAdapter<SkuStore> _storeAdapter;
    
    @IView
    private Spinner spSkuStore;
    @IView
    private SfaDateTimePicker dpFrom;
    @IView
    private SfaDateTimePicker dpTo;
    @IView
    private TextView txtStoreName;
    @IView
    private SfaRadioButtonGroup rgAccordance;
    
    /**
     * Raised only while updateControls runs, so callbacks fired by setting control values return
     * early or are dropped in onFilterChanged.
     */
    private boolean preventFiltering = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_inventory_filter;
    }

    /**
     * The adapters are loaded before the listeners are attached, and the controls are filled last,
     * only if a filter has already arrived through setFilter.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadSkuStores();
        loadAccordances();

        spSkuStore.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (preventFiltering) {
                    return;
                }

                SkuStore store = spSkuStore.getSelectedItem() == null ? null : (SkuStore) spSkuStore.getSelectedItem();
                // The equality check skips a request when the spinner reports the store the filter
                // already holds, e.g. when the same store is selected again; the null entry at
                // position 0 yields a null id, which clears the store restriction.
                if (EqualUtils.areEqual(_filter.skuStoreId, store == null ? null : store.getId())) {
                    return;
                }

                _filter.skuStoreId = store != null ? store.getId() : null;

                onFilterChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // not used
            }
        });

        dpFrom.setOnChangeListener(new SfaDateTimePicker.OnChangeListener() {
            @Override
            public void onTimeChanged(View view, SfaTime time) {
                // not used
            }

            @Override
            public void onDateChanged(View view, SfaDate date) {
                if (preventFiltering) {
                    return;
                }

                // An unchanged date sends no filter request.
                if (EqualUtils.areEqual(_filter.from, date)) {
                    return;
                }

                _filter.from = date;
                onFilterChanged();
            }
        });

        dpTo.setOnChangeListener(new SfaDateTimePicker.OnChangeListener() {
            @Override
            public void onTimeChanged(View view, SfaTime time) {
                // not used
            }

            @Override
            public void onDateChanged(View view, SfaDate date) {
                if (preventFiltering) {
                    return;
                }

                if (EqualUtils.areEqual(_filter.to, date)) {
                    return;
                }

                // Mirrors the from-date handler for the upper bound of the range.
                _filter.to = date;
                onFilterChanged();
            }
        });
        
        txtStoreName.addTextChangedListener(new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // not used
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            // not used
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (preventFiltering) {
                return;
            }

            String name = txtStoreName.getText().toString();
            // An empty field is stored as null so the filter does not restrict by name; unlike the
            // other controls there is no equality check, so every edit triggers a request.
            _filter.storeName = (name == null || name.isEmpty()) ? null : name;

            onFilterChanged();
            }
        });
        
        rgAccordance.setSfaRadioButtonGroupListener(new SfaRadioButtonGroup.SfaRadioButtonGroupListener() {
            @Override
            public void onValueSelected(SfaRadioButtonGroup group, SfaRadioButtonGroup.SfaRadioButton button, Object value) {
                // The value is the Boolean attached to the chosen button in loadAccordances: TRUE,
                // FALSE or null for all. There is no preventFiltering check here; onFilterChanged
                // drops the call while updateControls runs.
                _filter.accordance = (Boolean) value;
                onFilterChanged();
            }
        });

        if (_filter != null) {
            updateControls();
        }
    }

    @Override
    public void setFilter(Object filter) {
        _filter = (ActivityInventoryFilter) filter;
        // When the views are not bound yet, updateControls returns at once and onActivityCreated
        // fills the controls later.
        updateControls();
    }

    public ActivityInventoryFilter getFilter() {
        return _filter;
    }

    private void updateControls() {
        // A null view means the controls cannot be filled yet.
        if (this.txtStoreName == null) {
            return;
        }

        preventFiltering = true;

        if (_filter.skuStoreId != null) {
            // The stored id is loaded through the DAO and the entity's adapter position is
            // selected; with no id, position 0, the null all entry, is chosen.
            spSkuStore.setSelection(_storeAdapter.getPosition(getDao(SkuStore.class).load(_filter.skuStoreId)));
        }
        else {
            spSkuStore.setSelection(0);
        }

        dpFrom.setSelectedDate(_filter.from);
        dpTo.setSelectedDate(_filter.to);
        txtStoreName.setText(_filter.storeName);
        rgAccordance.setSelectedValue(_filter.accordance);

        preventFiltering = false;
    }

    private void onFilterChanged() {
        // Only activities implementing IMasterContainer receive the filter; otherwise changes stay
        // in the shared filter object and nothing is requested.
        if (!preventFiltering && getActivity() instanceof IMasterContainer) {
            ((IMasterContainer) getActivity()).filter(this._filter);
        }
    }
    
    private void loadSkuStores() {
        SkuStoreFilter filter = new SkuStoreFilter();
        filter.state = EntityState.Active;
        filter.typeId = CatalogContainer.SkuStoreTypes.PERSONAL;
        List<SkuStore> stores = getDao(SkuStore.class).getByFilter(filter);
        // The null at index 0 is the no-restriction entry, given the filter_all label through the
        // formatter.
        stores.add(0, null);
        this._storeAdapter = Utils.createSimpleEntityAdapter(getActivity(), stores, new DefaultNameFormatter(R.string.filter_all));
        spSkuStore.setAdapter(_storeAdapter);
    }
    
    private void loadAccordances() {
        List<SfaRadioButtonGroup.SfaRadioButton> buttons = new ArrayList<>();
        // The buttons appear in the order yes, all, no; the attached Boolean values, not
        // positions, are what reach the filter.
        buttons.add(new SfaRadioButtonGroup.SfaRadioButton(Boolean.TRUE, getString(R.string.products_filter_yes)));
        buttons.add(new SfaRadioButtonGroup.SfaRadioButton(null, getString(R.string.products_filter_all)));
        buttons.add(new SfaRadioButtonGroup.SfaRadioButton(Boolean.FALSE, getString(R.string.products_filter_no)));

        rgAccordance.loadRadioButtons(getActivity(), buttons, null);
    }
    
}
