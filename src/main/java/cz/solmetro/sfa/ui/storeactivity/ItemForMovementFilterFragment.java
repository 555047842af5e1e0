/*
 * Fragment that shows the controls for editing an ItemForMovementCustomFilter and sends each
 * change to the hosting activity. onCreateView inflates the layout, fills the choice controls from
 * the DAOs and fixed lists, copies the filter into the controls through updateControls, and
 * attaches listeners. Those listeners write user edits straight into the shared _filter and call
 * onFilterChanged, which passes the filter to the activity as an IMasterContainer. The
 * preventFiltering flag is raised while updateControls sets the controls from code, so those
 * changes do not trigger filtering. setFilter may arrive before or after the views exist;
 * updateControls does nothing until they do.
 */
package cz.solmetro.sfa.ui.storeactivity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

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
import cz.solmetro.sfa.entities.Setting;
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

public class ItemForMovementFilterFragment extends FragmentBase implements IFilterFragment,
                                                                           TreeViewSpinner.TreeViewSpinnerListener,
                                                                           MultiSpinner.MultiSpinnerListener
{
    public ItemForMovementFilterFragment()
    {
        // The instance, and with it _filter, survives configuration changes; only the views are
        // rebuilt in onCreateView.
        setRetainInstance(true);
    }

    /**
     * Edited in place by the listeners below, so the caller that passed it in sees every change.
     */
    private ItemForMovementCustomFilter _filter = null;

    // Generic controls
    private EditText _name = null;
    /**
     * _name is explicitly null so updateControls can use it to tell whether the views exist yet.
     */
    private EditText _code;
    private EditText _serialNumber;
    private EditText _inventoryNumber;

    private SfaRadioButtonGroup _showIncluded;
    private SfaRadioButtonGroup _onStock;
    private TextView _onStockLabel;

    private Spinner _particular;
    private SimpleObjectAdapter<YesNoState> _isParticularAdapter;

    private TreeViewSpinner _level;
    private TreeViewSpinner _category;
    private TreeViewSpinner _brand;
    private MultiSpinner _entityTag;

    private Spinner _sorting;
    private SimpleObjectAdapter<SkuSortingMode> _sortingModeAdapter;

    /**
     * True only while updateControls runs; both onFilterChanged and the sorting listener check it.
     */
    private boolean preventFiltering = false;

    @Override
    public void setFilter(Object filter)
    {
        // The cast throws if the caller passes any other filter type.
        _filter = (ItemForMovementCustomFilter)filter;

        // If the view is not created yet this returns at once, and onCreateView fills the controls
        // later.
        updateControls();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View mainView = inflater.inflate(R.layout.sku_movement_item_filter, container, false);

        _name = (EditText)mainView.findViewById(R.id.name);
        _code = (EditText)mainView.findViewById(R.id.code);
        _serialNumber = (EditText)mainView.findViewById(R.id.serial_number);
        _inventoryNumber = (EditText)mainView.findViewById(R.id.inventory_number);
        _particular = (Spinner)mainView.findViewById(R.id.particular);
        _showIncluded = (SfaRadioButtonGroup)mainView.findViewById(R.id.show_included);
        _level = (TreeViewSpinner)mainView.findViewById(R.id.level);
        _category = (TreeViewSpinner)mainView.findViewById(R.id.category);
        _brand = (TreeViewSpinner)mainView.findViewById(R.id.brand);
        _entityTag = (MultiSpinner)mainView.findViewById(R.id.entity_tag);
        _sorting = (Spinner)mainView.findViewById(R.id.sorting);
        _onStock = (SfaRadioButtonGroup)mainView.findViewById(R.id.on_stock);
        _onStockLabel = (TextView)mainView.findViewById(R.id.on_stock_label);

        // The adapters must exist before updateControls, which looks up positions in
        // _isParticularAdapter and _sortingModeAdapter.
        loadParticular();
        loadLevels();
        loadCategories();
        loadBrands();
        loadSorting();
        loadEntityTags();

        loadRadioButtons(_showIncluded);
        loadRadioButtons(_onStock);

        // Text, radio and plain spinner listeners are attached only when a filter is already set;
        // the tree and multi spinners got their listener in the load methods, and their callbacks
        // check _filter themselves.
        if(_filter != null)
        {
            updateControls();

            // Listeners

            _code.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    String code = _code.getText().toString();
                    // Empty text is stored as null so that isEmpty and the defaults treat a
                    // cleared field as no restriction.
                    _filter.Code = code.isEmpty() ? null : code;

                    onFilterChanged();
                }
            });

            _name.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    String name = _name.getText().toString();
                    _filter.Name = name.isEmpty() ? null : name;

                    onFilterChanged();
                }
            });

            _serialNumber.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    String code = _serialNumber.getText().toString();
                    _filter.SerialNumber = code.isEmpty() ? null : code;

                    onFilterChanged();
                }
            });

            _inventoryNumber.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    String code = _inventoryNumber.getText().toString();
                    _filter.InventoryNumber = code.isEmpty() ? null : code;

                    onFilterChanged();
                }
            });

            _showIncluded.setSfaRadioButtonGroupListener(new SfaRadioButtonGroup.SfaRadioButtonGroupListener()
            {
                @Override
                public void onValueSelected(SfaRadioButtonGroup sender, SfaRadioButtonGroup.SfaRadioButton button, Object value)
                {
                    // The value is the Boolean attached to the chosen button in loadRadioButtons:
                    // true, null or false.
                    _filter.ShowIncluded = (Boolean)value;
                    onFilterChanged();
                }
            });

            _onStock.setSfaRadioButtonGroupListener(new SfaRadioButtonGroup.SfaRadioButtonGroupListener()
            {
                @Override
                public void onValueSelected(SfaRadioButtonGroup sender, SfaRadioButtonGroup.SfaRadioButton button, Object value)
                {
                    _filter.onStock = (Boolean)value;
                    onFilterChanged();
                }
            });

            _particular.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {
                }

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    // The null entry at position 0 yields null, meaning no restriction; other
                    // entries give their Boolean value.
                    _filter.IsParticular = _particular.getSelectedItem() == null ? null : ((YesNoState)_particular.getSelectedItem()).getBooleanValue();
                    onFilterChanged();
                }
            });

            _sorting.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    // Ignores the selection that updateControls sets from code.
                    if(preventFiltering)
                    {
                        return;
                    }

                    SkuSortingMode mode = _sorting.getSelectedItem() == null ? null : (SkuSortingMode)_sorting.getSelectedItem();

                    // Skips filtering when the spinner reports the mode the filter already has.
                    if(EqualUtils.areEqual(_filter.sorting, mode))
                    {
                        return;
                    }

                    _filter.sorting = mode;

                    onFilterChanged();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {
                }
            });
        }

        return mainView;
    }

    private void updateControls()
    {
        // _name is only set in onCreateView, so a null here means there are no views to fill yet.
        if(_name == null)
        {
            return;
        }

        // setText on the text fields fires their watchers, which write the same value back; this
        // flag stops those writes from starting a filter run.
        preventFiltering = true;

        _name.setText(_filter.Name);
        _code.setText(_filter.Code);
        _serialNumber.setText(_filter.SerialNumber);
        _inventoryNumber.setText(_filter.InventoryNumber);
        _showIncluded.setSelectedValue(_filter.ShowIncluded);
        _onStock.setSelectedValue(_filter.onStock);
        // The on-stock group is enabled or disabled by the tour plan optimization setting,
        // regardless of the filter.
        _onStock.setEnabled(Setting.getTourplanOptimizationEnabled());
        if(_filter.IsParticular != null)
        {
            // Looks up the adapter position of the matching YesNoState; loadParticular puts the
            // Yes and No entries at 1 and 2, after the null entry at 0.
            _particular.setSelection(_isParticularAdapter.getPosition(YesNoState.toEnum(_filter.IsParticular)));
        }
        else
        {
            _particular.setSelection(0);
        }

        List<SkuHierarchyLevel> levels = new ArrayList<>();
        // With no id the list becomes null, which is what the tree spinner gets for no selection;
        // otherwise it holds the one entity loaded below.
        levels = _filter.levelUid != null ? levels : null;

        if(_filter.levelUid != null)
        {
            SkuHierarchyLevel level = getDao(SkuHierarchyLevel.class).load(_filter.levelUid);
            levels.add(level);
        }

        _level.setSelected(levels);

        List<SkuCategory> categories = new ArrayList<>();
        categories = _filter.categoryUid != null ? categories : null;

        if(_filter.categoryUid != null)
        {
            SkuCategory category = getDao(SkuCategory.class).load(_filter.categoryUid);
            categories.add(category);
        }

        _category.setSelected(categories);

        List<SkuBrand> brands = new ArrayList<>();
        brands = _filter.brandUid != null ? brands : null;

        if(_filter.brandUid != null)
        {
            SkuBrand brand = getDao(SkuBrand.class).load(_filter.brandUid);
            brands.add(brand);
        }

        _brand.setSelected(brands);

        if(_filter.sorting != null)
        {
            // Positions follow loadSorting: NAME 0, POSITION 1, CODE 2. The default NAME therefore
            // selects 0.
            _sorting.setSelection(_sortingModeAdapter.getPosition(_filter.sorting));
        }
        else
        {
            _sorting.setSelection(0);
        }

        // The stored tag ids are turned back into EntityTag entities so the multi spinner can mark
        // them.
        CommonListAdapterUtils.updateSelectedItems(_entityTag,
                                                   CommonListAdapterUtils.getEntityFromIds(_filter.entityTagIds,
                                                                                           getDao(EntityTag.class)));

        // Cleared only after the last control is set, so all the listener calls caused above were
        // suppressed.
        preventFiltering = false;
    }

    protected void onFilterChanged()
    {
        if(!preventFiltering)
        {
            ((IMasterContainer)getActivity()).filter(_filter);
        }
    }

    private void loadParticular()
    {
        List<YesNoState> particularList = new ArrayList<>();

        particularList.add(YesNoState.Yes);
        particularList.add(YesNoState.No);
        // The null entry inserted at index 0 gives the list null, Yes, No; null is the "all"
        // choice that updateControls selects when IsParticular is null.
        particularList.add(0, null);

        _isParticularAdapter = Utils.createSimpleObjectAdapter(getActivity(), particularList, new DefaultContextNameFormatter<YesNoState>(R.string.filter_all));
        _particular.setAdapter(_isParticularAdapter);
    }

    private void loadCategories()
    {
        SkuCategoryFilter filter = new SkuCategoryFilter();

        filter.state = EntityState.Active;
        filter.sorting = SkuCategoryFilter.getSortByName();
        // Only active categories are offered, sorted by name, and the category filter is also
        // given isForMovement = true.
        filter.isForMovement = true;

        List<SkuCategory> categories = getDao(SkuCategory.class).getByFilter(filter);

        _category.setItemsAtOnce(categories);
        // Selections from all three tree spinners arrive in onItemsSelectedByTreeView, which tells
        // them apart by view id.
        _category.setListener(this);
        _category.setDefaultText(getString(R.string.filter_all));
    }

    private void loadLevels()
    {
        SkuHierarchyLevelFilter filter = new SkuHierarchyLevelFilter();

        filter.state = EntityState.Active;
        filter.sorting = SkuHierarchyLevelFilter.getSortByName();

        List<SkuHierarchyLevel> levels = getDao(SkuHierarchyLevel.class).getByFilter(filter);

        _level.setItemsAtOnce(levels);
        _level.setListener(this);
        _level.setDefaultText(getString(R.string.filter_all));
    }

    private void loadBrands()
    {
        SkuBrandFilter filter = new SkuBrandFilter();

        filter.state = EntityState.Active;
        filter.sorting = SkuBrandFilter.getSortByName();

        List<SkuBrand> brands = getDao(SkuBrand.class).getByFilter(filter);

        _brand.setItemsAtOnce(brands);
        _brand.setListener(this);
        _brand.setDefaultText(getString(R.string.filter_all));
    }

    private void loadRadioButtons(SfaRadioButtonGroup control)
    {
        List<SfaRadioButtonGroup.SfaRadioButton> items = new ArrayList<>();
        // The middle button carries null, so choosing it removes the restriction; the trailing
        // null passed to loadRadioButtons preselects nothing until updateControls runs.
        items.add(new SfaRadioButtonGroup.SfaRadioButton(true, getString(R.string.products_filter_yes)));
        items.add(new SfaRadioButtonGroup.SfaRadioButton(null, getString(R.string.products_filter_all)));
        items.add(new SfaRadioButtonGroup.SfaRadioButton(false, getString(R.string.products_filter_no)));

        control.loadRadioButtons(getActivity(), items, null);
    }

    private void loadEntityTags()
    {
        // Loads product tags and registers this fragment, so tag choices arrive in
        // onItemsSelected.
        CommonListAdapterUtils.loadEntityTags(getActivity(),
                                              CatalogContainer.EntityTagTypes.PRODUCT,
                                              _entityTag,
                                              this);
    }

    private void loadSorting()
    {
        List<SkuSortingMode> sortingList = new ArrayList<>();

        // The order added here sets the adapter positions that updateControls relies on.
        sortingList.add(SkuSortingMode.NAME);
        sortingList.add(SkuSortingMode.POSITION);
        sortingList.add(SkuSortingMode.CODE);

        _sortingModeAdapter = Utils.createSimpleObjectAdapter(getActivity(), sortingList, new DefaultContextNameFormatter<SkuSortingMode>(R.string.filter_all));
        _sorting.setAdapter(_sortingModeAdapter);
    }

    @Override
    public void onItemsSelected(boolean[] selected, int id)
    {
        // Selections made before a filter is set are dropped.
        if(_filter == null)
        {
            return;
        }

        if(id == _entityTag.getId())
        {
            // Tags are applied through onFilterChanged.
            _filter.entityTagIds = CommonListAdapterUtils.getIdsFromEntity(_entityTag.getSelected(), true);
            onFilterChanged();
        }
    }

    @Override
    public void onItemsSelectedByTreeView(Set<UUID> selected, int spinnerId)
    {
        if(_filter == null)
        {
            return;
        }

        if(spinnerId == _level.getId())
        {
            List<SkuHierarchyLevel> levels = _level.getSelected();

            if(levels != null)
            {
                // Only the first selected level is kept, even if the spinner returns several.
                _filter.levelUid = levels.get(0).getId();
            }
            else
            {
                _filter.levelUid = null;
            }

            onFilterChanged();
        }

        if(spinnerId == _category.getId())
        {
            List<SkuCategory> categories = _category.getSelected();

            if(categories != null)
            {
                // A null list clears the category restriction; otherwise only the first entry's id
                // is stored.
                _filter.categoryUid = categories.get(0).getId();
            }
            else
            {
                _filter.categoryUid = null;
            }

            onFilterChanged();
        }

        if(spinnerId == _brand.getId())
        {
            List<SkuBrand> brands = _brand.getSelected();

            // Brands follow the same rule: the first selected brand's id, or null when nothing is
            // selected.
            if(brands != null)
            {
                _filter.brandUid = brands.get(0).getId();
            }
            else
            {
                _filter.brandUid = null;
            }

            onFilterChanged();
        }
    }
}
