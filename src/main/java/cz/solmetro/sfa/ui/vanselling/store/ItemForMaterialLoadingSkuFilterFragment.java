/*
 * Builds the SKU filter panel for the material-loading screen and keeps a SkuFilter object in step
 * with its controls. Option lists for categories, brands, hierarchy levels and product tags are
 * loaded from the data store when the view is created. setFilter then pushes the filter's values
 * into the controls through updateControls, which raises preventFiltering so those programmatic
 * changes are not reported back. Each user change writes one field of the filter, with an empty or
 * cleared choice becoming null, and onFilterChanged passes the whole filter to the host activity
 * as an IMasterContainer.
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
import cz.solmetro.amber.ui.MultiSpinner;
import cz.solmetro.amber.ui.SfaRadioButtonGroup;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.treeview.TreeViewSpinner;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.EntityTag;
import cz.solmetro.sfa.entities.SkuBrand;
import cz.solmetro.sfa.entities.SkuCatalogue;
import cz.solmetro.sfa.entities.SkuCategory;
import cz.solmetro.sfa.entities.SkuHierarchyLevel;
import cz.solmetro.sfa.entities.SkuMovement;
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

public class ItemForMaterialLoadingSkuFilterFragment extends FragmentBase implements IFilterFragment,
        MultiSpinner.MultiSpinnerListener, TreeViewSpinner.TreeViewSpinnerListener {

    private EditText name;

    private Spinner spCatalogue;
    private TreeViewSpinner spCategory;
    private TreeViewSpinner spBrand;
    private TreeViewSpinner spLevel;
    private MultiSpinner spEntityTag;
    private EditText code;
    private SfaRadioButtonGroup rgImportant;

    /**
     * Listeners modify this object in place; setFilter replaces it.
     */
    private SkuFilter _filter = null;
    /**
     * True while updateControls sets the controls, so the listeners they trigger do not call the
     * host.
     */
    private boolean preventFiltering = false;
    private final SkuMovement _movement;
    private SimpleEntityAdapter<SkuCatalogue> _catalogueAdapter;

    public ItemForMaterialLoadingSkuFilterFragment(SkuMovement movement) {
        super();
        _movement = movement;
        // Keeps this instance, with its filter and movement, across activity recreation.
        setRetainInstance(true);

    }

    @Override
    public void setFilter(Object filter) {
        // The cast requires a SkuFilter; updateControls does nothing until the views exist.
        _filter = (SkuFilter) filter;
        updateControls();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View v = inflater.inflate(R.layout.discount_sku_filter_fragment_inline, container, false);
        name = (EditText) v.findViewById(R.id.products_filter_input_name);
        code = (EditText) v.findViewById(R.id.products_filter_input_id);
        spCatalogue = (Spinner) v.findViewById(R.id.filter_catalogue);
        spCategory = (TreeViewSpinner) v.findViewById(R.id.products_filter_input_category);
        spBrand = (TreeViewSpinner) v.findViewById(R.id.products_filter_input_brand);
        spLevel = (TreeViewSpinner) v.findViewById(R.id.products_filter_input_level);
        spEntityTag = (MultiSpinner) v.findViewById(R.id.products_filter_input_entity_tag);
        rgImportant = (SfaRadioButtonGroup) v.findViewById(R.id.products_filter_important_rg);

        // The lists are filled before updateControls so the stored selections can be matched
        // against them.
        loadCategories();
        loadBrands();
        loadLevels();
        loadEntityTags();
        loadRadioButtons(rgImportant);

        // The text fields, catalogue spinner and radio group get listeners only when a filter was
        // set before the view is created; the tree and tag spinners were already given this
        // fragment as listener by the loaders above.
        if (_filter != null) {
            // Runs before the watchers are added, so filling in the stored text triggers no
            // filtering.
            updateControls();

            code.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    String code = ItemForMaterialLoadingSkuFilterFragment.this.code.getText().toString();
                    // An empty field is stored as null rather than as an empty string.
                    _filter.codeLike = code.isEmpty() ? null : code;
                    onFilterChanged();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });

            name.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    String name = ItemForMaterialLoadingSkuFilterFragment.this.name.getText().toString();
                    _filter.nameLike = name.isEmpty() ? null : name;
                    onFilterChanged();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });

            spCatalogue.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position,
                        long id) {
                    // Returns early when the helper judges the selection unchanged; updateControls
                    // stores the selected position in the spinner's tag for this comparison.
                    if (CommonListAdapterUtils.areSelectedTagsSame(spCatalogue, position, true))
                        return;

                    // No selected item clears the catalogue id.
                    _filter.catalogueId = spCatalogue.getSelectedItem() == null
                            ? null
                            : ((SkuCatalogue) spCatalogue.getSelectedItem()).getId();
                    onFilterChanged();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            rgImportant.setSfaRadioButtonGroupListener(new SfaRadioButtonGroup.SfaRadioButtonGroupListener() {
                @Override
                public void onValueSelected(SfaRadioButtonGroup sfaRadioButtonGroup,
                        SfaRadioButtonGroup.SfaRadioButton sfaRadioButton, Object o) {
                    // The radio values are true, null and false, so the middle choice stores null
                    // in isImportant.
                    _filter.isImportant = (Boolean) o;
                    onFilterChanged();
                }
            });


        }
        return v;
    }

    private void updateControls() {
        // Before onCreateView has found the views there is nothing to update; onCreateView calls
        // this again when a filter already exists.
        if (name == null)
            return;

        // Raised so the text watchers, which fire synchronously on setText, do not pass the filter
        // to the host while it is being shown.
        preventFiltering = true;

        name.setText(_filter.nameLike);
        // The code box shows _filter.codeLike, and typing writes to _filter.codeLike.
        code.setText(_filter.codeLike);

        // The stored catalogue is loaded by id and its position looked up in the adapter; with no
        // catalogue id the first entry is selected.
        if (_filter.catalogueId != null)
            spCatalogue.setSelection(_catalogueAdapter.getPosition(
                    SfaApp.getInstance().getDao(SkuCatalogue.class).load(_filter.catalogueId)));
        else
            spCatalogue.setSelection(0);
        // The selected position is kept in the tag for the catalogue listener's comparison.
        spCatalogue.setTag(spCatalogue.getSelectedItemPosition());

        // A one-element list carries the stored category, and null is passed to setSelected when
        // categoryUid is null; brands and levels below follow the same pattern.
        List<SkuCategory> categories = new ArrayList<SkuCategory>();
        if (_filter.categoryUid != null) {
            categories.add(
                    SfaApp.getInstance().getDao(SkuCategory.class).load(_filter.categoryUid));
        } else
            categories = null;
            spCategory.setSelected(categories);

        List<SkuBrand> brands = new ArrayList<SkuBrand>();
        if (_filter.brandUid != null) {
            brands.add(
                    SfaApp.getInstance().getDao(SkuBrand.class).load(_filter.brandUid));
        } else
            brands = null;
        spBrand.setSelected(brands);

        List<SkuHierarchyLevel> levels = new ArrayList<SkuHierarchyLevel>();
        if (_filter.hierarchyLevelId != null) {
            levels.add(SfaApp.getInstance().getDao(SkuHierarchyLevel.class).load(_filter.hierarchyLevelId));
        } else
            levels = null;
        spLevel.setSelected(levels);

        rgImportant.setSelectedValue(_filter.isImportant);
        // The tag spinner is set from the entities loaded for the stored tag ids.
        CommonListAdapterUtils.updateSelectedItems(spEntityTag,
                CommonListAdapterUtils.getEntityFromIds(_filter.entityTagIds,
                        SfaApp.getInstance().getDao(EntityTag.class)));

        preventFiltering = false;
    }


    protected void onFilterChanged() {
        // The host activity must implement IMasterContainer, or this cast throws
        // ClassCastException.
        if (!preventFiltering)
            ((IMasterContainer) getActivity()).filter(_filter);
    }

    /**
     * Only Active categories are listed, sorted by name, with this fragment as the selection
     * listener and the "all" text shown when nothing is chosen; brands and levels are loaded the
     * same way.
     */
    private void loadCategories() {
        SkuCategoryFilter filter = new SkuCategoryFilter();
        filter.state = EntityState.Active;
        filter.sorting = SkuCategoryFilter.getSortByName();
        List<SkuCategory> categories = SfaApp.getInstance().getDao(SkuCategory.class).getByFilter(filter);
        spCategory.setItemsAtOnce(categories);
        spCategory.setListener(this);
        spCategory.setDefaultText(getString(R.string.filter_all));
    }

    private void loadBrands() {
        SkuBrandFilter filter = new SkuBrandFilter();
        filter.state = EntityState.Active;
        filter.sorting = SkuBrandFilter.getSortByName();
        List<SkuBrand> brands = SfaApp.getInstance().getDao(SkuBrand.class).getByFilter(filter);
        spBrand.setItemsAtOnce(brands);
        spBrand.setListener(this);
        spBrand.setDefaultText(getString(R.string.filter_all));
    }

    private void loadLevels() {
        SkuHierarchyLevelFilter filter = new SkuHierarchyLevelFilter();
        filter.state = EntityState.Active;
        filter.sorting = SkuHierarchyLevelFilter.getSortByName();
        List<SkuHierarchyLevel> levels = SfaApp.getInstance().getDao(SkuHierarchyLevel.class).getByFilter(filter);
        spLevel.setItemsAtOnce(levels);
        spLevel.setListener(this);
        spLevel.setDefaultText(getString(R.string.filter_all));
    }

    private void loadEntityTags() {
        // Product-type entity tags go into the multi spinner, with this fragment receiving its
        // selections.
        CommonListAdapterUtils.loadEntityTags(getActivity(), CatalogContainer.EntityTagTypes.PRODUCT, spEntityTag, this);
    }

    @Override
    public void onItemsSelected(boolean[] selected, int spinnerId) {
        // Only the tag spinner is handled here; its selected tags are turned into ids for the
        // filter.
        if (spinnerId == this.spEntityTag.getId()) {
            _filter.entityTagIds = CommonListAdapterUtils.getIdsFromEntity(this.spEntityTag.getSelected(), true);
            onFilterChanged();
        }
    }

    /**
     * Three choices in order yes, all and no, carrying true, null and false as their values.
     */
    private void loadRadioButtons(SfaRadioButtonGroup group) {
        List<SfaRadioButtonGroup.SfaRadioButton> buttons = new ArrayList<SfaRadioButtonGroup.SfaRadioButton>();

        buttons.add(new SfaRadioButtonGroup.SfaRadioButton(true, getString(R.string.products_filter_yes)));
        buttons.add(new SfaRadioButtonGroup.SfaRadioButton(null, getString(R.string.products_filter_all)));
        buttons.add(new SfaRadioButtonGroup.SfaRadioButton(false, getString(R.string.products_filter_no)));

        group.loadRadioButtons(getActivity(), buttons, null);
    }

    @Override
    public void onItemsSelectedByTreeView(Set<UUID> selectedIds, int id) {

        // For each tree spinner only the first entry of the selection is stored, and a null
        // selection clears the matching filter field; each matching branch calls onFilterChanged
        // once.
        if (id == spLevel.getId()) {
            List<SkuHierarchyLevel> level = spLevel.getSelected();
            if (level != null)
                _filter.hierarchyLevelId = level.get(0).getId();
            else
                _filter.hierarchyLevelId = null;

            onFilterChanged();
        }

        if (id == spCategory.getId()) {
            List<SkuCategory> cat = spCategory.getSelected();
            if (cat != null)
                _filter.categoryUid = cat.get(0).getId();
            else
            _filter.categoryUid = null;

            onFilterChanged();
        }

        if (id == spBrand.getId()) {
            List<SkuBrand> brand = spBrand.getSelected();
            if (brand != null)
                _filter.brandUid = brand.get(0).getId();
            else
                _filter.brandUid = null;

            onFilterChanged();
        }
    }
}
