/*
 * Edits a SkuStoreItemFilter through text fields, a particular-item radio group, purpose and state
 * spinners, category and brand tree spinners and an entity-tag multi-spinner. onCreateView fills
 * the choice controls and copies the filter into them through updateControls. It attaches
 * listeners only when a filter is already set; each listener writes its change into the shared
 * filter and calls onFilterChanged, which hands the filter to the host activity if that activity
 * is an IMasterContainer. preventFiltering is raised while updateControls sets controls from code,
 * so those changes do not start filtering.
 */
package cz.solmetro.sfa.ui.store;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.ui.MultiSpinner;
import cz.solmetro.amber.ui.SfaRadioButtonGroup;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.treeview.TreeViewSpinner;
import cz.solmetro.amber.utils.EqualUtils;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.SimpleObjectAdapter;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.EntityTag;
import cz.solmetro.sfa.entities.SkuBrand;
import cz.solmetro.sfa.entities.SkuCategory;
import cz.solmetro.sfa.entities.SkuStoreItemPurpose;
import cz.solmetro.sfa.filters.SkuBrandFilter;
import cz.solmetro.sfa.filters.SkuCategoryFilter;
import cz.solmetro.sfa.filters.SkuStoreItemFilter;
import cz.solmetro.sfa.filters.SkuStoreItemPurposeFilter;
import cz.solmetro.sfa.ui.IFilterFragment;
import cz.solmetro.sfa.ui.IMasterContainer;
import cz.solmetro.sfa.utils.CommonListAdapterUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class StoreItemsFilterFragment extends FragmentBase implements IFilterFragment, TreeViewSpinner.TreeViewSpinnerListener, MultiSpinner.MultiSpinnerListener {

    private EditText name;
    private EditText code;
    private EditText inventory_number;
    private EditText serial_number;
    private SfaRadioButtonGroup particular;
    private Spinner purpose;
    /**
     * Holds the active purposes, with a null entry at position 0 that shows as the "all" choice.
     */
    private SimpleEntityAdapter<SkuStoreItemPurpose> _purposeAdapter;
    private Spinner state;
    private SimpleObjectAdapter<EntityState> _stateAdapter; // adapter related to the filter
    private TreeViewSpinner _category;
    private TreeViewSpinner _brand;
    private MultiSpinner _entityTag;

    /**
     * Shared with callers through setFilter and getFilter and changed in place by every listener,
     * which all assume it is not null.
     */
    private SkuStoreItemFilter _filter = null;
    /**
     * True only while updateControls runs; while it is set, onFilterChanged and the purpose
     * listener return without filtering.
     */
    private boolean preventFiltering = false;

    @Override
    public void setFilter(Object filter) {
        // The argument is cast without a check, so an object of any other type throws
        // ClassCastException.
        this._filter = (SkuStoreItemFilter) filter;
        // Refresh controls
        updateControls();
    }

    /**
     * Retaining the instance keeps _filter across activity re-creation, so a rebuilt view is
     * filled from the same filter.
     */
    public StoreItemsFilterFragment() {
        //You must have an empty constructor. The fragment manager needs a constructor that doesn't accept any parameters
        // to be able to re-instantiate this fragment when it needs to (a fragment manager can destroy the fragment any time to save memory)
        setRetainInstance(true);
    }

    public static StoreItemsFilterFragment newInstance(Fragment callback) {
        StoreItemsFilterFragment fragment = new StoreItemsFilterFragment();
        // The caller becomes the target fragment with request code 0.
        fragment.setTargetFragment(callback, 0);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.store_item_filter, container, false);
        name = (EditText) view.findViewById(R.id.name);
        code = (EditText) view.findViewById(R.id.code);
        serial_number = (EditText) view.findViewById(R.id.serial_number);
        inventory_number = (EditText) view.findViewById(R.id.inventory_number);
        purpose = (Spinner) view.findViewById(R.id.purpose);
        state = (Spinner) view.findViewById(R.id.state);
        _category = (TreeViewSpinner) view.findViewById(R.id.category);
        _brand = (TreeViewSpinner) view.findViewById(R.id.brand);
        _entityTag = (MultiSpinner) view.findViewById(R.id.entity_tag);
        particular = view.findViewById(R.id.particular);

        // The adapters and item lists must exist before updateControls selects values in them.
        loadStates();
        loadRadioButtons(particular);
        loadPurposes();
        loadCategories();
        loadBrands();
        loadEntityTags();

        // If no filter exists at this point, no listeners are attached, so a filter given later
        // through setFilter fills the controls but edits are not written back to it.
        if(_filter != null) {
            updateControls();

            code.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void afterTextChanged(Editable editable) {
                    // This also runs when updateControls calls setText; the field is then
                    // rewritten from the text just set, and onFilterChanged returns early.
                    String value = code.getText().toString();
                    // Empty text is stored as null, so clearing a field unsets that criterion; the
                    // other three text watchers follow the same rule.
                    _filter.Code = value.isEmpty() ? null : value;
                    onFilterChanged();
                }
            });

            name.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void afterTextChanged(Editable editable) {
                    String value = name.getText().toString();
                    _filter.Name = value.isEmpty() ? null : value;
                    onFilterChanged();
                }
            });

            serial_number.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void afterTextChanged(Editable editable) {
                    String value = serial_number.getText().toString();
                    _filter.SerialNumber = value.isEmpty() ? null : value;
                    onFilterChanged();
                }
            });

            inventory_number.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void afterTextChanged(Editable editable) {
                    String value = inventory_number.getText().toString();
                    _filter.InventoryNumber = value.isEmpty() ? null : value;
                    onFilterChanged();
                }
            });


            purpose.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
                public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                    if(preventFiltering)
                        return;
                    // Position 0 holds null, so picking "all" gives a null purpose id.
                    UUID purposeId = ((SkuStoreItemPurpose)purpose.getSelectedItem()) == null ? null : ((SkuStoreItemPurpose)purpose.getSelectedItem()).getId();
                    // Skips the refresh when the spinner reports a selection that already matches
                    // the filter, such as one made by setSelection.
                    if(EqualUtils.areEqual(_filter.PurposeId, purposeId))
                        return;
                    _filter.PurposeId = purposeId;
                    onFilterChanged();
                }
                public void onNothingSelected(android.widget.AdapterView<?> parent) {
                }
            });


            state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                @Override
                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                    // Item id 1 maps to Active and 2 to Inactive, and any other id clears the
                    // state criterion.
                    if(id == 1)
                        _filter.State = EntityState.Active;
                    else if(id == 2)
                        _filter.State = EntityState.Inactive;
                    else
                        _filter.State = null;
                    // This listener does not check preventFiltering; onFilterChanged checks it
                    // instead.
                    onFilterChanged();
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            particular.setSfaRadioButtonGroupListener((radioGroup, radioButton, data) -> {
                // The button values are true, null and false, so "all" sets IsParticularItem to
                // null.
                _filter.IsParticularItem = (Boolean)data;
                onFilterChanged();
            });
        }
        return view;
    }

    private void updateControls() {
        // name stays null until onCreateView runs, so a filter set earlier is only stored here,
        // and onCreateView fills the controls later.
        if(name == null)
            return;
        // Update UI
        preventFiltering = true;
        name.setText(_filter.Name);
        code.setText(_filter.Code);
        serial_number.setText(_filter.SerialNumber);
        inventory_number.setText(_filter.InventoryNumber);
        particular.setSelectedValue(_filter.IsParticularItem);


        // The stored category id is loaded into a one-element list, and with no id the tree
        // spinner gets null instead of an empty list; brands follow the same steps.
        List<SkuCategory> selectedCategories = new ArrayList<>();
        if (_filter.CategoryId != null) {
            SkuCategory cat = SfaApp.getInstance().getDao(SkuCategory.class).load(_filter.CategoryId);
            selectedCategories.add(cat);
        }
        _category.setSelected(selectedCategories.isEmpty() ? null : selectedCategories);

        List<SkuBrand> selectedBrands = new ArrayList<>();
        if (_filter.BrandId != null) {
            SkuBrand brand = SfaApp.getInstance().getDao(SkuBrand.class).load(_filter.BrandId);
            selectedBrands.add(brand);
        }
        _brand.setSelected(selectedBrands.isEmpty() ? null : selectedBrands);

        // The adapter finds the position of the stored id, and with no id the null "all" entry at
        // position 0 is selected.
        if(_filter.PurposeId != null) {
            purpose.setSelection(_purposeAdapter.getPosition(_filter.PurposeId));
        } else {
            purpose.setSelection(0);
        }

        // Positions 1, 2 and 3 match Active, Inactive and Discarded, and a null state leaves the
        // spinner where it is.
        if(_filter.State == EntityState.Active)
            state.setSelection(1);
        if(_filter.State == EntityState.Inactive)
            state.setSelection(2);
        if(_filter.State == EntityState.Discarded)
            state.setSelection(3);

        CommonListAdapterUtils.updateSelectedItems(_entityTag, CommonListAdapterUtils.getEntityFromIds(_filter.EntityTagIds, SfaApp.getInstance().getDao(EntityTag.class)));
        // Cleared last, so every control set above stays silent.
        preventFiltering = false;
    }

    /**
     * Does nothing while controls are being set from code or when the host activity is not an
     * IMasterContainer.
     */
    protected void onFilterChanged() {
        if(preventFiltering)
            return;
        // Action on filter changed
        if(getActivity() instanceof IMasterContainer) {
            ((IMasterContainer)getActivity()).filter(_filter);
        }
    }


    private void loadStates() {
        // The list from EntityState.getValuesWithNull holds a null entry, which shows as the "all"
        // text.
        _stateAdapter = Utils.createSimpleObjectAdapter(getActivity(), EntityState.getValuesWithNull(), new DefaultContextNameFormatter(R.string.filter_all));
        state.setAdapter(_stateAdapter);
    }

    public void updateFilter() {
        // Reads the four text fields directly and passes the store, SKU, purpose, particular-item,
        // on-store and owner criteria back unchanged.
        _filter.updateProperties(name.getText().toString(),
                code.getText().toString(),
                serial_number.getText().toString(),
                inventory_number.getText().toString(),
                _filter.SkuStoreId,
                _filter.SkuId,
                _filter.PurposeId,
                EntityState.Active, // Always filter only active items
                _filter.IsParticularItem,
                _filter.IsOnStore,
                _filter.StoreOwnerId);
    }

    public SkuStoreItemFilter getFilter() { return _filter; }

    private void loadRadioButtons(SfaRadioButtonGroup radioGroup) {
        List<SfaRadioButtonGroup.SfaRadioButton> radioButtons = new ArrayList<>();
        // The group's order is yes, all, no, and each button's value object is what the listener
        // receives as data.
        radioButtons.add(new SfaRadioButtonGroup.SfaRadioButton(true, getString(R.string.products_filter_yes)));
        radioButtons.add(new SfaRadioButtonGroup.SfaRadioButton(null, getString(R.string.products_filter_all)));
        radioButtons.add(new SfaRadioButtonGroup.SfaRadioButton(false, getString(R.string.products_filter_no)));
        radioGroup.loadRadioButtons(getActivity(), radioButtons, null);
    }

    private void loadPurposes() {
        SkuStoreItemPurposeFilter products = new SkuStoreItemPurposeFilter();
        products.state = EntityState.Active;
        products.sorting = SkuStoreItemPurposeFilter.getSortByName();
        List<SkuStoreItemPurpose> product_list = SfaApp.getInstance().getDao(SkuStoreItemPurpose.class).getByFilter(products);
        // The leading null becomes the "all" entry at position 0, which updateControls and the
        // purpose listener both rely on.
        product_list.add(0, null);
        _purposeAdapter = Utils.createSimpleEntityAdapter(getActivity(), product_list, new DefaultNameFormatter(R.string.filter_all));
        purpose.setAdapter(_purposeAdapter);
    }

    private void loadCategories() {
        SkuCategoryFilter filter = new SkuCategoryFilter();
        filter.state = EntityState.Active;
        filter.sorting = SkuCategoryFilter.getSortByName();
        List<SkuCategory> categories = SfaApp.getInstance().getDao(SkuCategory.class).getByFilter(filter);
        // Registering this fragment as listener routes selections back through
        // onItemsSelectedByTreeView; loadBrands does the same for brands.
        _category.setItemsAtOnce(categories);
        _category.setListener(this);
        _category.setDefaultText(getString(R.string.filter_all));
    }

    private void loadBrands() {
        SkuBrandFilter filter = new SkuBrandFilter();
        filter.state = EntityState.Active;
        filter.sorting = SkuBrandFilter.getSortByName();
        List<SkuBrand> brands = SfaApp.getInstance().getDao(SkuBrand.class).getByFilter(filter);
        _brand.setItemsAtOnce(brands);
        _brand.setListener(this);
        _brand.setDefaultText(getString(R.string.filter_all));
    }

    /**
     * The helper fills the multi-spinner with product-type tags and registers this fragment to
     * receive onItemsSelected.
     */
    private void loadEntityTags() {
        // Call helper
        CommonListAdapterUtils.loadEntityTags(getActivity(), CatalogContainer.EntityTagTypes.PRODUCT, _entityTag, this);
    }

    @Override
    public void onItemsSelected(boolean[] checked, int viewID) {
        // Selections made before any filter is set are ignored.
        if (_filter == null)
            return;
        // Entity tag
        if (viewID ==_entityTag.getId()) {
            // The ids of the tags now checked in the spinner replace the whole tag criterion, and
            // the checked array is not read.
            _filter.EntityTagIds = CommonListAdapterUtils.getIdsFromEntity(_entityTag.getSelected(), true);
            onFilterChanged();
        }
    }

    @Override
    public void onItemsSelectedByTreeView(Set<UUID> checked, int viewID) {
        if (_filter == null)
            return;
        // Category
        if (viewID == _category.getId()) {
            List<SkuCategory> cats = _category.getSelected();
            if(cats != null) {
                // Only the first selected category is kept, since the filter holds a single
                // CategoryId, and a null selection clears it.
                SkuCategory cat = cats.get(0);
                _filter.CategoryId = cat.getId();
            } else {
                _filter.CategoryId = null;
            }
            onFilterChanged();
        }
        // Both id checks run on their own, so a view id that matches neither leaves the filter
        // unchanged and triggers no filtering.
        if (viewID == _brand.getId()) {
            List<SkuBrand> brands = _brand.getSelected();
            if(brands != null) {
                SkuBrand brand = brands.get(0);
                _filter.BrandId = brand.getId();
            } else {
                _filter.BrandId = null;
            }
            onFilterChanged();
        }
    }
}
