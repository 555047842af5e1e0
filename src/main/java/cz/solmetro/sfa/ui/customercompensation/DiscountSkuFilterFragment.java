/*
 * Keeps a shared SkuFilter in step with a set of inputs and pushes every change to the hosting
 * activity, which must implement IMasterContainer. The inputs are name and code text, a catalogue
 * spinner, tree spinners for category, brand and level, an entity-tag multi-spinner and a
 * three-way "important" radio group. setFilter stores the filter and copies its fields into the
 * controls; onCreateView fills the choice lists first and attaches listeners only if a filter is
 * already set. updateControls raises preventFiltering while it writes into the controls, so
 * selection events it causes do not send filter requests. The catalogue choices come from the
 * customer of the activity whose id the constructor receives.
 */
package cz.solmetro.sfa.ui.customercompensation;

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
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.ui.MultiSpinner;
import cz.solmetro.amber.ui.SfaRadioButtonGroup;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.treeview.TreeViewSpinner;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.EntityTag;
import cz.solmetro.sfa.entities.SkuBrand;
import cz.solmetro.sfa.entities.SkuCatalogue;
import cz.solmetro.sfa.entities.SkuCategory;
import cz.solmetro.sfa.entities.SkuHierarchyLevel;
import cz.solmetro.sfa.filters.SkuBrandFilter;
import cz.solmetro.sfa.filters.SkuCategoryFilter;
import cz.solmetro.sfa.filters.SkuFilter;
import cz.solmetro.sfa.filters.SkuHierarchyLevelFilter;
import cz.solmetro.sfa.ui.IFilterFragment;
import cz.solmetro.sfa.ui.IMasterContainer;
import cz.solmetro.sfa.utils.CommonListAdapterUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class DiscountSkuFilterFragment extends FragmentBase implements IFilterFragment, MultiSpinner.MultiSpinnerListener, TreeViewSpinner.TreeViewSpinnerListener {

    /**
     * Shared with the host: listeners change its fields in place and hand this same object to the
     * host's filter call.
     */
    private SkuFilter _filter = null;
    /**
     * True only while updateControls writes values into the controls; onFilterChanged does nothing
     * while it is set.
     */
    private boolean preventFiltering = false;
    private EditText name;
    private EditText code;
    private Spinner spCatalogue;
    private SimpleEntityAdapter<SkuCatalogue> _catalogueAdapter;
    private MultiSpinner spEntityTag;
    private TreeViewSpinner spCategory;
    private TreeViewSpinner spBrand;
    private TreeViewSpinner spLevel;
    /**
     * Identifies the activity whose customer supplies the catalogue list in loadCatalogues.
     */
    private final UUID _activityId;
    private SfaRadioButtonGroup rgImportant;

    public DiscountSkuFilterFragment(UUID activityId) {
        this._activityId = activityId;
        // The fragment instance survives configuration changes, so _filter and _catalogueAdapter
        // carry over while the views are rebuilt in onCreateView.
        setRetainInstance(true);
    }

    /**
     * The cast throws ClassCastException for anything but a SkuFilter. Before onCreateView has
     * bound the views, updateControls returns at once and onCreateView applies the filter later.
     */
    public void setFilter(Object filter) {
        _filter = (SkuFilter) filter;
        updateControls();
    }

    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.discount_sku_filter_fragment_inline, container, false);

        name = (EditText) view.findViewById(R.id.products_filter_input_name);
        code = (EditText) view.findViewById(R.id.products_filter_input_id);
        spCatalogue = (Spinner) view.findViewById(R.id.filter_catalogue);

        spCategory = (TreeViewSpinner) view.findViewById(R.id.products_filter_input_category);
        spBrand = (TreeViewSpinner) view.findViewById(R.id.products_filter_input_brand);
        spLevel = (TreeViewSpinner) view.findViewById(R.id.products_filter_input_level);

        spEntityTag = (MultiSpinner) view.findViewById(R.id.products_filter_input_entity_tag);

        rgImportant = (SfaRadioButtonGroup) view.findViewById(R.id.products_filter_important_rg);

        // The choice lists are filled before updateControls runs, because it then sets selections
        // on these same spinners.
        loadCategories();
        loadBrands();
        loadLevels();
        loadEntityTags();
        loadRadioButtons(rgImportant);

        // Listeners write straight into _filter, so they are attached only when a filter exists.
        // They are added after updateControls, so restoring the text here does not fire them.
        if (_filter != null) {
            updateControls();
            code.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(final Editable s) {
                    final String codeLikeString = code.getText().toString();
                    // An empty field is stored as null rather than as an empty string; the name
                    // watcher below does the same.
                    _filter.codeLike = codeLikeString.isEmpty() ? null : codeLikeString;
                    onFilterChanged();
                }

                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                }

                public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                }
            });
            name.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(final Editable s) {
                    final String nameLikeString = name.getText().toString();
                    _filter.nameLike = nameLikeString.isEmpty() ? null : nameLikeString;
                    onFilterChanged();
                }

                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                }

                public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                }
            });

            spCatalogue.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                    // Returns early when the helper reports that this position matches the
                    // spinner's stored tag. updateControls sets that tag to the restored position,
                    // so the selection event caused by restoring is not sent on as a change.
                    if (CommonListAdapterUtils.areSelectedTagsSame(spCatalogue, position, true)) {
                        return;
                    }

                    // Position 0 holds the null entry added in loadCatalogues, so picking it sets
                    // catalogueId to null.
                    _filter.catalogueId = spCatalogue.getSelectedItem() == null ? null : ((SkuCatalogue)spCatalogue.getSelectedItem()).getId();
                    onFilterChanged();
                }

                @Override
                public void onNothingSelected(final AdapterView<?> parent) {
                }
            });

            rgImportant.setSfaRadioButtonGroupListener(new SfaRadioButtonGroup.SfaRadioButtonGroupListener() {
                @Override
                public void onValueSelected(final SfaRadioButtonGroup buttonGroup, final SfaRadioButtonGroup.SfaRadioButton button, final Object value) {
                    // The value is the one given to the pressed button in loadRadioButtons: true,
                    // null or false.
                    _filter.isImportant = (Boolean) value;
                    onFilterChanged();
                }
            });
        }
        return view;
    }

    /**
     * Does nothing until onCreateView has bound the views. The catalogue adapter is built only
     * once; on later calls, such as after the views are rebuilt, the existing adapter is attached
     * again.
     */
    private void updateControls() {
        if (name == null) {
            return;
        }

        if (_catalogueAdapter == null) {
            loadCatalogues();
        } else {
            spCatalogue.setAdapter(_catalogueAdapter);
        }

        // Raised before any control is written. After the first call the text watchers and
        // selection listeners are already attached, and without this flag each write would trigger
        // a filter request.
        preventFiltering = true;
        name.setText(_filter.nameLike);
        // The code field is filled from codeLike, which its watcher also writes.
        code.setText(_filter.codeLike);
        if (_filter.catalogueId != null) {
            // Loads the catalogue entity by its id and selects its position in the adapter.
            spCatalogue.setSelection(_catalogueAdapter.getPosition(SfaApp.getInstance().getDao(SkuCatalogue.class).load(_filter.catalogueId)));
        } else {
            spCatalogue.setSelection(0);
        }
        // Records the restored position as the tag that the catalogue listener compares against.
        spCatalogue.setTag(spCatalogue.getSelectedItemPosition());
        // Each tree spinner receives a one-element list holding the entity for the stored id, or
        // null when the filter has no id for it.
        List<SkuCategory> categories = new ArrayList<SkuCategory>();
        if(_filter.categoryUid != null) {
            categories.add(SfaApp.getInstance().getDao(SkuCategory.class).load(_filter.categoryUid));
        }
        else
        {
            categories = null;
        }
        spCategory.setSelected(categories);

        List<SkuBrand> brands = new ArrayList<SkuBrand>();
        if(_filter.brandUid != null) {
            brands.add(SfaApp.getInstance().getDao(SkuBrand.class).load(_filter.brandUid));
        }
        else
        {
            brands = null;
        }
        spBrand.setSelected(brands);

        List<SkuHierarchyLevel> levels = new ArrayList<SkuHierarchyLevel>();
        if(_filter.hierarchyLevelId != null) {
            levels.add(SfaApp.getInstance().getDao(SkuHierarchyLevel.class).load(_filter.hierarchyLevelId));
        }
        else
        {
            levels = null;
        }
        spLevel.setSelected(levels);

        rgImportant.setSelectedValue(_filter.isImportant);

        // Converts the stored tag ids into entities through the EntityTag DAO and marks them in
        // the multi-spinner.
        CommonListAdapterUtils.updateSelectedItems(spEntityTag, CommonListAdapterUtils.getEntityFromIds(_filter.entityTagIds, SfaApp.getInstance().getDao(EntityTag.class)));
        preventFiltering = false;
    }

    /**
     * The host activity is cast to IMasterContainer, so a host that does not implement it throws
     * ClassCastException here.
     */
    protected void onFilterChanged() {
        if (!preventFiltering) {
            ((IMasterContainer) getActivity()).filter(_filter);
        }
    }

    private void loadCatalogues() {
        // Loads the activity by _activityId and takes its customer's catalogues. The null inserted
        // at index 0 is added to the list that getSkuCatalogues returns.
        final List<SkuCatalogue> catalogues = SfaApp.getInstance().getDao(ActivitySfa.class).load(_activityId).getCustomer().getSkuCatalogues();
        // leading null entry stands for "all catalogues"
        catalogues.add(0, null);

        _catalogueAdapter = Utils.createSimpleEntityAdapter(getActivity(), catalogues, new DefaultNameFormatter(R.string.filter_all));
        spCatalogue.setAdapter(_catalogueAdapter);
    }

    /**
     * Loads only Active categories, sorted by name. It registers this fragment as the listener, so
     * changes arrive in onItemsSelectedByTreeView; loadBrands and loadLevels follow the same
     * steps.
     */
    private void loadCategories() {
        final SkuCategoryFilter filter = new SkuCategoryFilter();
        filter.state = EntityState.Active;
        filter.sorting = SkuCategoryFilter.getSortByName();

        final List<SkuCategory> categories = SfaApp.getInstance().getDao(SkuCategory.class).getByFilter(filter);
        spCategory.setItemsAtOnce(categories);
        spCategory.setListener(this);
        spCategory.setDefaultText(getString(R.string.filter_all));
    }

    private void loadBrands() {
        final SkuBrandFilter filter = new SkuBrandFilter();
        filter.state = EntityState.Active;
        filter.sorting = SkuBrandFilter.getSortByName();

        final List<SkuBrand> brands = SfaApp.getInstance().getDao(SkuBrand.class).getByFilter(filter);
        spBrand.setItemsAtOnce(brands);
        spBrand.setListener(this);
        spBrand.setDefaultText(getString(R.string.filter_all));
    }

    private void loadLevels() {
        final SkuHierarchyLevelFilter filter = new SkuHierarchyLevelFilter();
        filter.state = EntityState.Active;
        filter.sorting = SkuHierarchyLevelFilter.getSortByName();

        final List<SkuHierarchyLevel> levels = SfaApp.getInstance().getDao(SkuHierarchyLevel.class).getByFilter(filter);
        spLevel.setItemsAtOnce(levels);
        spLevel.setListener(this);
        spLevel.setDefaultText(getString(R.string.filter_all));
    }

    private void loadEntityTags() {
        // Loads product-type tags into the multi-spinner with this fragment as the listener, so
        // changes arrive in onItemsSelected.
        CommonListAdapterUtils.loadEntityTags(getActivity(), CatalogContainer.EntityTagTypes.PRODUCT, spEntityTag, this);
    }


    /**
     * Acts only on events whose parent id matches the tag spinner's view id, then stores the
     * selected tags' ids in the filter.
     */
    @Override
    public void onItemsSelected(final boolean[] checked, final int parentId) {
        if (parentId == spEntityTag.getId()) {
            _filter.entityTagIds = CommonListAdapterUtils.getIdsFromEntity(spEntityTag.getSelected(), true);
            onFilterChanged();
        }
    }

    /**
     * Buttons in order yes, all, no, carrying the values true, null and false; the chosen value
     * becomes _filter.isImportant.
     */
    private void loadRadioButtons(final SfaRadioButtonGroup buttonGroup) {
        final List<SfaRadioButtonGroup.SfaRadioButton> buttons = new ArrayList<SfaRadioButtonGroup.SfaRadioButton>();
        buttons.add(new SfaRadioButtonGroup.SfaRadioButton(true, getString(R.string.products_filter_yes)));
        buttons.add(new SfaRadioButtonGroup.SfaRadioButton(null, getString(R.string.products_filter_all)));
        buttons.add(new SfaRadioButtonGroup.SfaRadioButton(false, getString(R.string.products_filter_no)));

        buttonGroup.loadRadioButtons(getActivity(), buttons, null);
    }


    /**
     * One callback serves all three tree spinners, and parentId picks the filter field to update.
     * It reads the selection from the spinner itself and keeps the id of the first selected item
     * only; a null selection clears the field.
     */
    @Override
    public void onItemsSelectedByTreeView(final Set<UUID> selectedItemIds, int parentId) {
        if (parentId == spLevel.getId()) {
            final List<SkuHierarchyLevel> selected = spLevel.getSelected();
            if (selected != null) {
                // For example, with two levels selected, only the one at index 0 goes into
                // hierarchyLevelId.
                _filter.hierarchyLevelId = selected.get(0).getId();
            } else {
                _filter.hierarchyLevelId = null;
            }
            onFilterChanged();
        }
        if (parentId == spCategory.getId()) {
            final List<SkuCategory> selected = spCategory.getSelected();
            if (selected != null) {
                _filter.categoryUid = selected.get(0).getId();
            } else {
                _filter.categoryUid = null;
            }
            onFilterChanged();
        }
        if (parentId == spBrand.getId()) {
            final List<SkuBrand> selected = spBrand.getSelected();
            if (selected != null) {
                _filter.brandUid = selected.get(0).getId();
            } else {
                _filter.brandUid = null;
            }
            onFilterChanged();
        }
    }
}
