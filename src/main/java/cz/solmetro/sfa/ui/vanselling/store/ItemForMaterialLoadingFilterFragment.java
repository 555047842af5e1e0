/*
 * Presents the filter controls for picking items for a material loading and writes each change
 * into a shared ItemForMaterialLoadingCustomFilter, which it passes to the host activity.
 * onCreateView inflates the views, fills the spinners, radio group and tag list from DAOs or fixed
 * lists, copies the filter into them through updateControls, and only then attaches the change
 * listeners. Each listener sets one filter field and calls onFilterChanged, which hands the whole
 * filter to the IMasterContainer activity. The preventFiltering flag silences these callbacks
 * while updateControls writes values into the controls.
 */
package cz.solmetro.sfa.ui.vanselling.store;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.YesNoState;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.ui.MultiSpinner;
import cz.solmetro.amber.ui.SfaRadioButtonGroup;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.treeview.TreeViewSpinner;
import cz.solmetro.amber.utils.EqualUtils;
import cz.solmetro.amber.utils.SimpleObjectAdapter;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.EntityTag;
import cz.solmetro.sfa.entities.SkuBrand;
import cz.solmetro.sfa.entities.SkuCategory;
import cz.solmetro.sfa.entities.SkuHierarchyLevel;
import cz.solmetro.sfa.filters.SkuBrandFilter;
import cz.solmetro.sfa.filters.SkuCategoryFilter;
import cz.solmetro.sfa.filters.SkuHierarchyLevelFilter;
import cz.solmetro.sfa.filters.SkuSortingMode;
import cz.solmetro.sfa.ui.IFilterFragment;
import cz.solmetro.sfa.ui.IMasterContainer;
import cz.solmetro.sfa.utils.CommonListAdapterUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Fragment which helps with selecting filter
 *
 */
public class ItemForMaterialLoadingFilterFragment extends FragmentBase implements IFilterFragment, TreeViewSpinner.TreeViewSpinnerListener, MultiSpinner.MultiSpinnerListener {
    /**
     * The one filter object that all control listeners change in place and send to the host on
     * each change. It stays null until setFilter is called.
     */
    private ItemForMaterialLoadingCustomFilter _filter = null;

    // filter
    private EditText _name;
    private EditText _code;
    private EditText _serialNumber;
    private Spinner _particular;
    private SfaRadioButtonGroup _showIncluded;
    private TreeViewSpinner _level;
    private TreeViewSpinner _category;
    private TreeViewSpinner _brand;
    private MultiSpinner _entityTag;
    private Spinner _sorting;

    // adapters
    private SimpleObjectAdapter<YesNoState> _isParticularAdapter;
    private SimpleObjectAdapter<SkuSortingMode> _sortingModeAdapter;

    public ItemForMaterialLoadingFilterFragment() {
        // Keeps this fragment instance, and with it _filter, across activity recreation, so only
        // the views are rebuilt in onCreateView.
        setRetainInstance(true);
    }

    @Override
    public void setFilter(Object filter) {
        // May run before or after the view exists: before onCreateView, updateControls returns at
        // once, and onCreateView then calls it again once the controls are found.
        _filter = (ItemForMaterialLoadingCustomFilter) filter;
        updateControls();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.sku_movement_item_filter, container, false);

        // find controls
        _name = (EditText) root.findViewById(R.id.name);
        _code = (EditText) root.findViewById(R.id.code);
        _serialNumber = (EditText) root.findViewById(R.id.serial_number);
        _particular = (Spinner) root.findViewById(R.id.particular);
        _showIncluded = (SfaRadioButtonGroup) root.findViewById(R.id.show_included);
        _level = (TreeViewSpinner) root.findViewById(R.id.level);
        _category = (TreeViewSpinner) root.findViewById(R.id.category);
        _brand = (TreeViewSpinner) root.findViewById(R.id.brand);
        _entityTag = (MultiSpinner) root.findViewById(R.id.entity_tag);
        _sorting = (Spinner) root.findViewById(R.id.sorting);

        // load controls
        loadParticular();
        loadLevels();
        loadCategories();
        loadBrands();
        loadSorting();
        loadEntityTags();
        loadRadioButtons(_showIncluded);

        // Listeners are attached only when a filter is already set, so setFilter must come before
        // the view is created for user edits to reach the filter.
        if (_filter == null) {
            // nothing to do
            return root;
        }

        // update controls
        updateControls();

        // handle changes
        _code.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

                String value = _code.getText().toString();
                // Empty text is stored as null, so a cleared field sets Code back to null instead
                // of an empty string.
                _filter.Code = value.isEmpty() ? null : value;
                onFilterChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        _name.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

                String value = _name.getText().toString();
                _filter.Name = value.isEmpty() ? null : value;
                onFilterChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        _serialNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String value = _serialNumber.getText().toString();
                _filter.SerialNumber = value.isEmpty() ? null : value;
                onFilterChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        _showIncluded.setSfaRadioButtonGroupListener(new SfaRadioButtonGroup.SfaRadioButtonGroupListener() {
            @Override
            public void onValueSelected(SfaRadioButtonGroup group, SfaRadioButtonGroup.SfaRadioButton radioBtnValue, Object value) {
                // The radio values come from loadRadioButtons: true, null or false, where null is
                // the "all" option.
                _filter.ShowIncluded = (Boolean) value;
                onFilterChanged();
            }
        });

        _particular.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 holds the null entry added in loadParticular, so picking "all" stores
                // null; Yes and No become booleans through getBooleanValue.
                _filter.IsParticular = _particular.getSelectedItem() != null ? ((YesNoState) _particular.getSelectedItem()).getBooleanValue() : null;
                onFilterChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        _sorting.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selection callbacks that arrive while updateControls runs are dropped here,
                // before the filter is touched.
                if (preventFiltering) {
                    // do not send events when only updating control
                    return;
                }

                SkuSortingMode selectedSorting = _sorting.getSelectedItem() == null ? null : (SkuSortingMode) _sorting.getSelectedItem();
                // If the spinner only reports the value the filter already holds, no reload is
                // requested.
                if (EqualUtils.areEqual(_filter.sorting, selectedSorting)) {
                    // no change we do nothing
                    return;
                }

                _filter.sorting = selectedSorting;
                // send event about filter change
                onFilterChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // done
        return root;
    }

    /**
     * True only while updateControls runs. setText triggers the text watchers at once, so without
     * this flag each restored value would send the filter to the host.
     */
    private boolean preventFiltering = false;

    /**
     * Copies every field of _filter into the controls. It needs both the views and the adapters
     * from onCreateView, and ends by clearing preventFiltering.
     */
    private void updateControls() {
        // update filter UI
        if (_name == null) {
            // not initialized yet, we are waiting for real OnCreateView
            return;
        }

        // no event on setting parameters of controls
        preventFiltering = true;

        _name.setText(_filter.Name);
        _code.setText(_filter.Code);
        _serialNumber.setText(_filter.SerialNumber);
        _showIncluded.setSelectedValue(_filter.ShowIncluded);

        if (_filter.IsParticular != null) {
            // Finds the adapter position of the stored value; for example, IsParticular = true
            // maps to YesNoState.Yes, which is position 1 behind the null "all" entry.
            _particular.setSelection(_isParticularAdapter.getPosition(YesNoState.toEnum(_filter.IsParticular)));
        } else {
            // A null IsParticular selects position 0, the "all" entry.
            _particular.setSelection(0);
        }

        // The tree spinners take a list of entities. A null list clears the selection, and a
        // stored uid is loaded through the DAO into a one-element list.
        List<SkuHierarchyLevel> selectedLevel = null;
        if (_filter.levelUid != null) {
            selectedLevel = new ArrayList<>();
            SkuHierarchyLevel h = getDao(SkuHierarchyLevel.class).load(_filter.levelUid);
            selectedLevel.add(h);
        }
        _level.setSelected(selectedLevel);

        List<SkuCategory> selectedCategory = null;
        if (_filter.categoryUid != null) {
            selectedCategory = new ArrayList<>();
            SkuCategory h = getDao(SkuCategory.class).load(_filter.categoryUid);
            selectedCategory.add(h);
        }
        _category.setSelected(selectedCategory);

        List<SkuBrand> selectedBrand = null;
        if (_filter.brandUid != null) {
            selectedBrand = new ArrayList<>();
            SkuBrand h = getDao(SkuBrand.class).load(_filter.brandUid);
            selectedBrand.add(h);
        }
        _brand.setSelected(selectedBrand);

        // sorting
        if (_filter.sorting != null) {
            _sorting.setSelection(_sortingModeAdapter.getPosition(_filter.sorting));
        } else {
            // Unlike the particular spinner, this list has no null entry, so position 0 here is
            // SkuSortingMode.NAME.
            _sorting.setSelection(0);
        }

        // The stored tag ids are turned back into EntityTag entities through the DAO before they
        // are marked as selected.
        CommonListAdapterUtils.updateSelectedItems(_entityTag,
                CommonListAdapterUtils.getEntityFromIds(_filter.entityTagIds, getDao(EntityTag.class)));

        // sending events now possible
        preventFiltering = false;
    }

    /**
     * Filter is changed
     */
    protected void onFilterChanged() {
        // Every listener goes through here, so this one check covers all changes made while
        // updateControls runs.
        if (preventFiltering) {
            // don't send events when setting values to controls
            return;
        }

        // The host activity must implement IMasterContainer, or this cast throws
        // ClassCastException. It receives the same filter object each time, not a copy.
        IMasterContainer container = (IMasterContainer) getActivity();
        container.filter(_filter);
    }

    /**
     * Loads yes/no options for the particular filter
     */
    private void loadParticular() {
        List<YesNoState> list = new ArrayList<>();
        list.add(YesNoState.Yes);
        list.add(YesNoState.No);
        // A null entry is inserted at the front and shown with the filter_all text, giving the
        // order null, Yes, No, i.e. positions 0, 1 and 2.
        list.add(0, null);
        _isParticularAdapter = Utils.createSimpleObjectAdapter(getActivity(), list, new DefaultContextNameFormatter(R.string.filter_all));
        _particular.setAdapter(_isParticularAdapter);
    }

    private void loadCategories() {
        // Only active categories, sorted by name, are offered. The same pattern is used for levels
        // and brands below.
        SkuCategoryFilter skuCategoryFilter = new SkuCategoryFilter();
        skuCategoryFilter.state = EntityState.Active;
        skuCategoryFilter.sorting = SkuCategoryFilter.getSortByName();

        List<SkuCategory> list = getDao(SkuCategory.class).getByFilter(skuCategoryFilter);
        _category.setItemsAtOnce(list);
        // Selections in this tree arrive in onItemsSelectedByTreeView, which tells the three trees
        // apart by view id.
        _category.setListener(this);
        _category.setDefaultText(getString(R.string.filter_all));
    }

    private void loadLevels() {
        SkuHierarchyLevelFilter skuHierarchyLevelFilter = new SkuHierarchyLevelFilter();
        skuHierarchyLevelFilter.state = EntityState.Active;
        skuHierarchyLevelFilter.sorting = SkuHierarchyLevelFilter.getSortByName();

        List<SkuHierarchyLevel> list = getDao(SkuHierarchyLevel.class).getByFilter(skuHierarchyLevelFilter);
        _level.setItemsAtOnce(list);
        _level.setListener(this);
        _level.setDefaultText(getString(R.string.filter_all));
    }

    private void loadBrands() {
        SkuBrandFilter skuBrandFilter = new SkuBrandFilter();
        skuBrandFilter.state = EntityState.Active;
        skuBrandFilter.sorting = SkuBrandFilter.getSortByName();

        List<SkuBrand> list = getDao(SkuBrand.class).getByFilter(skuBrandFilter);
        _brand.setItemsAtOnce(list);
        _brand.setListener(this);
        _brand.setDefaultText(getString(R.string.filter_all));
    }

    /**
     * Loads radio buttons into radio group
     */
    private void loadRadioButtons(SfaRadioButtonGroup radioButtonGroup) {
        List<SfaRadioButtonGroup.SfaRadioButton> radioButtons = new ArrayList<SfaRadioButtonGroup.SfaRadioButton>();
        // The button values are stored straight into ShowIncluded: true keeps only items already
        // in the movement, false only the others, and null shows all.
        radioButtons.add(new SfaRadioButtonGroup.SfaRadioButton(true, getString(R.string.products_filter_yes)));
        radioButtons.add(new SfaRadioButtonGroup.SfaRadioButton(null, getString(R.string.products_filter_all)));
        radioButtons.add(new SfaRadioButtonGroup.SfaRadioButton(false, getString(R.string.products_filter_no)));
        radioButtonGroup.loadRadioButtons(getActivity(), radioButtons, null);
    }

    private void loadEntityTags() {
        // Loads product-type tags into the multi spinner; passing this routes tag selections to
        // onItemsSelected.
        CommonListAdapterUtils.loadEntityTags(getActivity(),
                CatalogContainer.EntityTagTypes.PRODUCT, _entityTag, this);
    }

    private void loadSorting() {
        // This order fixes the spinner positions: NAME 0, POSITION 1, CODE 2.
        List<SkuSortingMode> skuSortingModes = new ArrayList<>();
        skuSortingModes.add(SkuSortingMode.NAME);
        skuSortingModes.add(SkuSortingMode.POSITION);
        skuSortingModes.add(SkuSortingMode.CODE);

        _sortingModeAdapter = Utils.createSimpleObjectAdapter(getActivity(), skuSortingModes, new DefaultContextNameFormatter(R.string.filter_all));
        _sorting.setAdapter(_sortingModeAdapter);
    }

    @Override
    public void onItemsSelectedByTreeView(Set<UUID> selectedRowIds, int id) {
        // The three checks are independent and match the caller's id against each tree's view id.
        // Only the first selected entity's id is kept, and a null selection clears the uid.
        if (id == _level.getId()) {
            List<SkuHierarchyLevel> selectedItems = _level.getSelected();
            if (selectedItems != null) {
                _filter.levelUid = selectedItems.get(0).getId();
            } else {
                _filter.levelUid = null;
            }
            onFilterChanged();
        }

        if (id == _category.getId()) {
            List<SkuCategory> selectedItems = _category.getSelected();
            if (selectedItems != null) {
                _filter.categoryUid = selectedItems.get(0).getId();
            } else {
                _filter.categoryUid = null;
            }
            onFilterChanged();
        }

        if (id == _brand.getId()) {
            List<SkuBrand> selectedItems = _brand.getSelected();
            if (selectedItems != null) {
                _filter.brandUid = selectedItems.get(0).getId();
            } else {
                _filter.brandUid = null;
            }
            onFilterChanged();
        }
    }

    @Override
    public void onItemsSelected(boolean[] selected, int id) {
        if (id == _entityTag.getId()) {
            // Stores the ids of the currently selected tags from the multi spinner, replacing the
            // previous list in the filter.
            _filter.entityTagIds = CommonListAdapterUtils.getIdsFromEntity(_entityTag.getSelected(), true);
            onFilterChanged();
        }
    }
}
