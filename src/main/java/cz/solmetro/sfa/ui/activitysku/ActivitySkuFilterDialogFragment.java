/*
 * Lets the user edit an ActivitySkuFilter for the SKUs of one activity and store check, and hands
 * the edited filter back to its parent. onCreateDialog inflates the layout and binds the widgets
 * to fields. Only when arguments carry a "filter" does it fill each widget from DAO-loaded lists
 * and then select the values stored in that filter. Those selections depend on the adapter fields,
 * so the load methods must run first. On Apply, submitButtonListener reads every widget into a new
 * ActivitySkuFilter, passes it to the parent implementing IActivitySkuFilterListener and dismisses
 * the dialog.
 */
package cz.solmetro.sfa.ui.activitysku;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import cz.solmetro.amber.collection.ListOf;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SimpleNameProvider;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.iterable.Joined;
import cz.solmetro.amber.ui.MultiSpinner;
import cz.solmetro.amber.ui.SfaRadioButtonGroup;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.ui.treeview.TreeViewSpinner;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.SimpleObjectAdapter;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.EntityTag;
import cz.solmetro.sfa.entities.NumericRange;
import cz.solmetro.sfa.entities.NumericRangeOfSkuPricePerBasicUnit;
import cz.solmetro.sfa.entities.SkuBrand;
import cz.solmetro.sfa.entities.SkuCatalogue;
import cz.solmetro.sfa.entities.SkuCatalogueType;
import cz.solmetro.sfa.entities.SkuCategory;
import cz.solmetro.sfa.entities.SkuHierarchyLevel;
import cz.solmetro.sfa.entities.SkuType;
import cz.solmetro.sfa.entities.StoreCheck;
import cz.solmetro.sfa.filters.ActivitySkuFilter;
import cz.solmetro.sfa.filters.SkuBrandFilter;
import cz.solmetro.sfa.filters.SkuCatalogueFilter;
import cz.solmetro.sfa.filters.SkuCategoryFilter;
import cz.solmetro.sfa.filters.SkuHierarchyLevelFilter;
import cz.solmetro.sfa.filters.SkuSortingMode;
import cz.solmetro.sfa.utils.CommonListAdapterUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class ActivitySkuFilterDialogFragment extends DialogFragmentBase implements
        MultiSpinner.MultiSpinnerListener, TreeViewSpinner.TreeViewSpinnerListener {

    private Spinner type;
    private TreeViewSpinner category;
    private Spinner state;
    private TreeViewSpinner brand;
    private Spinner spBasicUnitPriceRange;
    private Spinner catalogue;
    private Spinner spTop;
    private TreeViewSpinner level;
    private Spinner spSkuCheck;
    private CheckBox chbUncheckedOnly;
    private SfaRadioButtonGroup rgOnSale;
    private MultiSpinner spEntityTag;
    private Spinner spSortingMode;
    /**
     * Adapters are kept in fields so that onCreateDialog can turn stored filter values into
     * spinner positions with getPosition after the load methods have built them.
     */
    private SimpleEntityAdapter<NumericRange> _basicUnitPriceRangeAdapter;
    private SimpleEntityAdapter<SkuCatalogue> _catalogueAdapter;
    private SimpleObjectAdapter<EntityState> _stateAdapter;
    private SimpleEntityAdapter<SkuType> _typeAdapter;
    private SimpleEntityAdapter<SkuCatalogue> _topAdapter;
    private SimpleObjectAdapter<SkuSortingMode> _sortingAdapter;
    private SimpleObjectAdapter<SimpleNameProvider> _skuCheckAdapter;
    /**
     * Copied from the incoming filter; loadCatalogues uses it to load the ActivitySfa, and submit
     * writes it unchanged into the new filter.
     */
    private UUID activityId;
    /**
     * Parsed from the "StoreCheckUid" argument; loadCatalogues loads the StoreCheck with it to
     * restrict catalogue types.
     */
    private UUID _storeCheckId;

    /**
     * Arguments are attached only for a non-null filter, and in that case storeCheck must be
     * non-null because its id is read. With a null filter the fragment has no arguments, so
     * onCreateDialog skips all loading and preselection.
     */
    public static ActivitySkuFilterDialogFragment newInstance(ActivitySkuFilter filter, StoreCheck storeCheck) {
        final ActivitySkuFilterDialogFragment fragment = new ActivitySkuFilterDialogFragment();

        if (filter != null) {
            final Bundle args = new Bundle();
            args.putSerializable("filter", filter);
            args.putString("StoreCheckUid", storeCheck.getId().toString());
            fragment.setArguments(args);
        }

        return fragment;

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.activitysku_filter_fragment, null);
        type = (Spinner) view.findViewById(R.id.products_filter_input_type);
        category = (TreeViewSpinner) view.findViewById(R.id.products_filter_input_category);
        state = (Spinner) view.findViewById(R.id.products_filter_input_state);
        brand = (TreeViewSpinner) view.findViewById(R.id.products_filter_input_brand);
        catalogue = (Spinner) view.findViewById(R.id.filter_catalogue);
        level = (TreeViewSpinner) view.findViewById(R.id.filter_level);
        spSkuCheck = (Spinner) view.findViewById(R.id.spSkuCheck);
        chbUncheckedOnly = (CheckBox) view.findViewById(R.id.chb_unchecked_only);
        rgOnSale = (SfaRadioButtonGroup) view.findViewById(R.id.rgOnSale);
        spSortingMode = (Spinner) view.findViewById(R.id.spSortingMode);
        spTop = (Spinner) view.findViewById(R.id.spTop);
        spEntityTag = (MultiSpinner) view.findViewById(R.id.spEntityTag);
        spBasicUnitPriceRange = (Spinner) view.findViewById(R.id.spBasicUnitPriceRange);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        // Apply runs submitButtonListener; Cancel has no listener and only closes the dialog.
        builder.setPositiveButton(getString(R.string.apply), submitButtonListener);
        builder.setNegativeButton(R.string.cancel, null);

        if (getArguments() != null) {
            if (getArguments().containsKey("filter")) {
                final ActivitySkuFilter filterParams = (ActivitySkuFilter) getArguments()
                        .getSerializable("filter");

                // Both ids must be set before loadCatalogues runs below, since it loads the
                // ActivitySfa and StoreCheck by them.
                if (getArguments().containsKey("StoreCheckUid"))
                    _storeCheckId = UUID.fromString(getArguments().getString("StoreCheckUid"));
                //load the activityId
                activityId = filterParams.activityUid;

                // The loaders create the adapters and item lists that the setSelection,
                // getPosition and setSelected calls further down rely on, so they must run first.
                loadTypes();
                loadCategories();
                loadBrands();
                loadStates();
                loadCatalogues();
                loadLevels();
                loadSkuChecks();
                loadRadioButtons(rgOnSale);
                loadSortingModes();
                loadTOPs();
                loadEntityTags();
                loadBasicUnitPriceRanges();

                ((EditText) view.findViewById(R.id.products_filter_input_name))
                        .setText(filterParams.nameLike);
                ((EditText) view.findViewById(R.id.products_filter_input_id))
                        .setText(filterParams.code);

                // Positions follow EntityState.getValuesWithNull(), where index 0 is the null
                // "all" entry. Submit maps ids 1, 2 and 3 back to the same states.
                if (filterParams.state == EntityState.Active) {
                    state.setSelection(1);
                }

                if (filterParams.state == EntityState.Inactive) {
                    state.setSelection(2);
                }

                if (filterParams.state == EntityState.Discarded) {
                    state.setSelection(3);
                }

                // The type is reloaded through the DAO and located in _typeAdapter by getPosition,
                // which loadTypes built from a null entry and two fixed types.
                if (filterParams.typeUid != null) {
                    final SkuType coreType = SfaApp.getInstance().getDao(SkuType.class)
                            .load(filterParams.typeUid);
                    type.setSelection(_typeAdapter.getPosition(coreType));
                }

                // _topAdapter holds only the TOP catalogues that are valid today (see loadTOPs),
                // plus the leading null entry.
                if (filterParams.topCatalogueId != null) {
                    final SkuCatalogue top = SfaApp.getInstance().getDao(SkuCatalogue.class)
                            .load(filterParams.topCatalogueId);
                    spTop.setSelection(_topAdapter.getPosition(top));
                }

                if (filterParams.catalogueUid != null) {
                    final SkuCatalogue coreCatalogue = getDao(SkuCatalogue.class)
                            .load(filterParams.catalogueUid);
                    catalogue
                            .setSelection(_catalogueAdapter.getPosition(coreCatalogue));
                }
                rgOnSale.setSelectedValue(filterParams.isOnSale);

                // A filter without a sorting mode falls back to position 0, which is NAME in the
                // list built by loadSortingModes.
                if (filterParams.sortingMode != null) {
                    spSortingMode.setSelection(_sortingAdapter.getPosition(filterParams.sortingMode));
                } else {
                    spSortingMode.setSelection(0);
                }


                // TreeViewSpinner.setSelected receives either a one-element list or null, never an
                // empty list; null is used when no category uid is stored.
                List<SkuCategory> selectedCategories = new ArrayList<>();
                if (filterParams.categoryUid != null) {
                    selectedCategories.add(getDao(SkuCategory.class).load(filterParams.categoryUid));
                } else {
                    selectedCategories = null;
                }
                category.setSelected(selectedCategories);

                List<SkuBrand> selectedBrands = new ArrayList<>();
                if (filterParams.brandUid != null) {
                    selectedBrands.add(getDao(SkuBrand.class).load(filterParams.brandUid));
                } else {
                    selectedBrands = null;
                }
                brand.setSelected(selectedBrands);


                List<SkuHierarchyLevel> selectedLevels = new ArrayList<>();
                if (filterParams.levelUid != null) {
                    selectedLevels.add(getDao(SkuHierarchyLevel.class).load(filterParams.levelUid));
                } else {
                    selectedLevels = null;
                }
                level.setSelected(selectedLevels);

                // This mirrors submit. When both flags are null the selection is 0 ("all"). If
                // isPresent is set, true gives 1 and false gives 2. Otherwise isPresentNull is
                // non-null and gives 3, whatever its value.
                if (filterParams.isPresent == null && filterParams.isPresentNull == null) {
                    spSkuCheck.setSelection(0);
                } else if (filterParams.isPresent != null) {
                    spSkuCheck.setSelection((filterParams.isPresent) ? 1 : 2);
                } else {
                    spSkuCheck.setSelection(3);
                }

                //adapt the filter
                if (filterParams.isCheckedCompletely != null && !filterParams.isCheckedCompletely) {
                    chbUncheckedOnly.setChecked(true);
                } else {
                    chbUncheckedOnly.setChecked(false);
                }

                // The range is reloaded as a NumericRange entity and located in the adapter that
                // loadBasicUnitPriceRanges built.
                if (filterParams.basicUnitPriceRangeId != null) {
                    spBasicUnitPriceRange.setSelection(_basicUnitPriceRangeAdapter.getPosition(getDao(NumericRange.class).load(filterParams.basicUnitPriceRangeId)));
                }

                //adapt entity tags
                CommonListAdapterUtils.updateSelectedItems(spEntityTag,
                                                           CommonListAdapterUtils.getEntityFromIds(filterParams.entityTagIds,
                                                                                                   getDao(EntityTag.class)));
            }
        }

        // When no arguments were given, the dialog is returned with the views bound but no
        // adapters or items loaded.
        return builder.create();
    }

    /**
     * Index 0 is null, and the formatter labels it with filter_all. Submit turns a null selection
     * into a null typeUid, so that entry means no type restriction.
     */
    private void loadTypes() {
        final List<SkuType> availableTypes = new ArrayList<SkuType>();
        availableTypes.add(null);
        availableTypes.add(SfaApp.getInstance().getDao(SkuType.class).load(SkuType.SaleTypeUid));
        availableTypes.add(SfaApp.getInstance().getDao(SkuType.class).load(SkuType.CompetitionTypeUid));

        _typeAdapter = Utils.createSimpleEntityAdapter(getActivity(), availableTypes,
                                                       new DefaultNameFormatter(R.string.filter_all));

        type.setAdapter(_typeAdapter);
    }

    /**
     * Only active categories are loaded, sorted by name. The listener callbacks are empty, so the
     * choice is read only on submit through getOneSelected.
     */
    private void loadCategories() {
        SkuCategoryFilter filter = new SkuCategoryFilter();
        filter.state = EntityState.Active;
        filter.sorting = SkuCategoryFilter.getSortByName();
        final List<SkuCategory> categories = SfaApp.getInstance().getDao(SkuCategory.class).getByFilter(filter);
        category.setItemsAtOnce(categories);
        category.setListener(this);
        category.setDefaultText(getString(R.string.filter_all));
    }

    /**
     * Brands are loaded the same way as categories: active ones, sorted by name, with the result
     * read on submit.
     */
    private void loadBrands() {
        SkuBrandFilter filter = new SkuBrandFilter();
        filter.state = EntityState.Active;
        filter.sorting = SkuBrandFilter.getSortByName();
        final List<SkuBrand> brands = SfaApp.getInstance().getDao(SkuBrand.class).getByFilter(filter);
        brand.setItemsAtOnce(brands);
        brand.setListener(this);
        brand.setDefaultText(getString(R.string.filter_all));
    }

    /**
     * Starts from the catalogues of the activity's customer and keeps those whose type is in the
     * store check's restriction list. An empty restriction list keeps every catalogue. Needs
     * activityId and _storeCheckId to be set beforehand.
     */
    private void loadCatalogues() {
        final List<SkuCatalogue> catalogues;
        ActivitySfa activitySfa = SfaApp.getInstance().getDao(ActivitySfa.class).load(activityId);
        catalogues = activitySfa.getCustomer().getSkuCatalogues();
        final List<SkuCatalogue> filteredCatalogues = new ArrayList<>();

        StoreCheck storeCheck = getDao(StoreCheck.class).load(_storeCheckId);
        List<SkuCatalogueType> restrictedSkuCatalogueTypes = storeCheck.getRestrictToSkuCatalogueTypes();
        for (SkuCatalogue skuCatalogue : catalogues) {
            if (restrictedSkuCatalogueTypes.size() == 0 || restrictedSkuCatalogueTypes.contains(skuCatalogue.getType()))
                filteredCatalogues.add(skuCatalogue);
        }

        // The null entry is inserted only after filtering, so it always sits at position 0 and
        // submit maps it to a null catalogueUid.
        filteredCatalogues.add(0, null);

        _catalogueAdapter = Utils.createSimpleEntityAdapterWithNull(getActivity(),
                                                                    filteredCatalogues,
                                                                    new DefaultNameFormatter<SkuCatalogue>(R.string.filter_all));

        catalogue.setAdapter(_catalogueAdapter);
    }

    /**
     * The order of EntityState.getValuesWithNull() has to match the positions 1 to 3 used for
     * preselection and the ids checked on submit.
     */
    private void loadStates() {
        _stateAdapter = Utils.createSimpleObjectAdapter(getActivity(),
                                                        EntityState.getValuesWithNull(),
                                                        new DefaultContextNameFormatter<EntityState>(R.string.filter_all));

        state.setAdapter(_stateAdapter);
    }

    private void loadLevels() {
        SkuHierarchyLevelFilter filter = new SkuHierarchyLevelFilter();
        filter.state = EntityState.Active;
        filter.sorting = SkuHierarchyLevelFilter.getSortByName();
        final List<SkuHierarchyLevel> levels = SfaApp.getInstance().getDao(SkuHierarchyLevel.class).getByFilter(filter);
        level.setItemsAtOnce(levels);
        level.setListener(this);
        level.setDefaultText(getString(R.string.filter_all));
    }

    /**
     * Each provider id equals its list position (0 to 3). Submit compares getSelectedItemId with
     * 1, 2 and 3, while preselection sets positions, so the two sides read the same numbers.
     */
    private void loadSkuChecks() {
        final List<SimpleNameProvider> skuCheckValues = new ArrayList<>();
        skuCheckValues.add(new SimpleNameProvider(0, getString(R.string.filter_all)));
        skuCheckValues.add(new SimpleNameProvider(1, getString(R.string.is_present)));
        skuCheckValues.add(new SimpleNameProvider(2, getString(R.string.is_not_present)));
        skuCheckValues.add(new SimpleNameProvider(3, getString(R.string.not_set_filter)));

        _skuCheckAdapter = Utils.createSimpleObjectAdapter(getActivity(), skuCheckValues, new DefaultContextNameFormatter<SimpleNameProvider>(R.string.filter_all));

        spSkuCheck.setAdapter(_skuCheckAdapter);
    }

    /**
     * The list has no null entry, so any selection yields a concrete sorting mode. NAME at
     * position 0 is the fallback used when the incoming filter has none.
     */
    private void loadSortingModes() {
        final List<SkuSortingMode> skuSortingModeValues = new ArrayList<>();
        skuSortingModeValues.add(SkuSortingMode.NAME);
        skuSortingModeValues.add(SkuSortingMode.POSITION);
        skuSortingModeValues.add(SkuSortingMode.CODE);
        skuSortingModeValues.add(SkuSortingMode.PRESENCE);
        skuSortingModeValues.add(SkuSortingMode.ORDER_OF_INSPECTION);

        _sortingAdapter = Utils.createSimpleObjectAdapter(getActivity(), skuSortingModeValues, new DefaultContextNameFormatter<SkuSortingMode>());

        spSortingMode.setAdapter(_sortingAdapter);
    }

    /**
     * The values are true, null and false. setSelectedValue(isOnSale) picks the button by value,
     * and submit casts the selected value back to Boolean, so the middle "all" button yields null.
     */
    private void loadRadioButtons(SfaRadioButtonGroup rgGroup) {
        final List<SfaRadioButtonGroup.SfaRadioButton> values = new ArrayList<>();
        values.add(new SfaRadioButtonGroup.SfaRadioButton(true, getString(R.string.products_filter_yes)));
        values.add(new SfaRadioButtonGroup.SfaRadioButton(null, getString(R.string.products_filter_all)));
        values.add(new SfaRadioButtonGroup.SfaRadioButton(false, getString(R.string.products_filter_no)));

        rgGroup.loadRadioButtons(getActivity(), values, null);
    }

    private void loadEntityTags() {
        CommonListAdapterUtils.loadEntityTags(getActivity(), CatalogContainer.EntityTagTypes.PRODUCT, spEntityTag, this);
    }

    /**
     * Keeps active TOP_PRODUCT_LIST catalogues whose validity covers today, then puts a null entry
     * first, labelled filter_nothing.
     */
    private void loadTOPs() {
        final List<SkuCatalogue> tops = new ArrayList<>();
        SkuCatalogueFilter skuCatalogueFilter = new SkuCatalogueFilter();
        skuCatalogueFilter.state = EntityState.Active;
        skuCatalogueFilter.types = new ArrayList<>();
        skuCatalogueFilter.types.add(SkuCatalogueType.TOP_PRODUCT_LIST);
        final List<SkuCatalogue> allTops = SfaApp.getInstance().getDao(SkuCatalogue.class).getByFilter(skuCatalogueFilter);

        for (SkuCatalogue top : allTops) {
            // Both bounds are inclusive: a catalogue valid from today to today passes, because
            // compareTo returns 0 on both checks. A null bound is treated as open.
            if (top.getValidFrom() != null && top.getValidFrom().compareTo(SfaDate.getToday()) > 0) continue;
            if (top.getValidTo() != null && top.getValidTo().compareTo(SfaDate.getToday()) < 0) continue;

            tops.add(top);
        }

        tops.add(0, null);

        _topAdapter = Utils.createSimpleEntityAdapter(getActivity(),
                                                      tops,
                                                      new DefaultNameFormatter<SkuCatalogue>(R.string.filter_nothing));

        spTop.setAdapter(_topAdapter);
    }

    private void loadBasicUnitPriceRanges() {
        // a leading null entry stands for "all"
        _basicUnitPriceRangeAdapter = Utils.createSimpleEntityAdapter(getActivity(),
                                                                      new ListOf<>(
                                                                              new Joined<NumericRange>(null, new NumericRangeOfSkuPricePerBasicUnit())
                                                                      ),
                                                                      new DefaultNameFormatter<NumericRange>(R.string.filter_all));
        // On submit a null selection gives a null basicUnitPriceRangeId; otherwise the id of the
        // chosen NumericRange is used.
        spBasicUnitPriceRange.setAdapter(_basicUnitPriceRangeAdapter);
    }

    /**
     * A fresh filter is built from the widgets, so any field not set here stays at the
     * ActivitySkuFilter default. state is set only for ids 1, 2 and 3.
     */
    private final DialogInterface.OnClickListener submitButtonListener =
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The name, id and state views are looked up through the shown dialog, because
                    // the inflated root view is not kept in a field.
                    Dialog dialogView = getDialog();

                    // Each Apply builds a new filter object, so the incoming filter is never
                    // modified.
                    final ActivitySkuFilter filterParams = new ActivitySkuFilter();
                    final String name = ((EditText) dialogView
                                                            .findViewById(R.id.products_filter_input_name))
                            .getText().toString();
                    final String id = ((EditText) dialogView.findViewById(R.id.products_filter_input_id))
                            .getText().toString();
                    // getSelectedItemId is taken as the list position here. The mapping holds only
                    // while the state adapter reports positions as ids.
                    final int state = (int) ((Spinner) dialogView
                                                         .findViewById(R.id.products_filter_input_state)).getSelectedItemId();

                    // Id 0, the null "all" entry, matches none of these branches and leaves state
                    // unset.
                    if (state == 1) {
                        filterParams.state = EntityState.Active;
                    } else if (state == 2) {
                        filterParams.state = EntityState.Inactive;
                    } else if (state == 3) {
                        filterParams.state = EntityState.Discarded;
                    }

                    filterParams.activityUid = activityId;
                    // Empty text becomes null so that a blank field does not filter. Only the
                    // exact empty string is mapped: " " is kept as it is.
                    filterParams.code = id.isEmpty() ? null : id;
                    filterParams.nameLike = name.isEmpty() ? null : name;
                    // Every spinner with a leading null entry maps that entry to a null uid, which
                    // leaves that criterion unrestricted.
                    filterParams.typeUid = type.getSelectedItem() == null ? null : ((SkuType) type
                            .getSelectedItem()).getId();
                    // getOneSelected yields at most one item, so the tree spinners produce a
                    // single uid each, matching the single uid restored in onCreateDialog.
                    filterParams.categoryUid = category.getOneSelected() == null ? null : ((SkuCategory) category
                            .getOneSelected()).getId();
                    filterParams.brandUid = brand.getOneSelected() == null ? null : ((SkuBrand) brand
                            .getOneSelected()).getId();
                    filterParams.catalogueUid = catalogue.getSelectedItem() == null ? null : ((SkuCatalogue) catalogue
                            .getSelectedItem()).getId();
                    filterParams.topCatalogueId = spTop.getSelectedItem() == null ? null : ((SkuCatalogue) spTop
                            .getSelectedItem()).getId();
                    filterParams.levelUid = level.getOneSelected() == null ? null : ((SkuHierarchyLevel) level
                            .getOneSelected()).getId();
                    filterParams.isOnSale = (Boolean) rgOnSale.getSelectedValue();
                    filterParams.entityTagIds = CommonListAdapterUtils.getIdsFromEntity(spEntityTag.getSelected(), true);

                    // Both presence flags are cleared first, so at most one of them is set. Id 0
                    // leaves both null, which means "all".
                    filterParams.isPresent = null;
                    filterParams.isPresentNull = null;
                    if (spSkuCheck.getSelectedItemId() == 1) {
                        filterParams.isPresent = true;
                    } else if (spSkuCheck.getSelectedItemId() == 2) {
                        filterParams.isPresent = false;
                    } else if (spSkuCheck.getSelectedItemId() == 3) {
                        filterParams.isPresentNull = true;
                    }

                    // An unticked box leaves isCheckedCompletely at the ActivitySkuFilter default
                    // rather than setting it to true.
                    if (chbUncheckedOnly.isChecked()) {
                        filterParams.isCheckedCompletely = false;
                    }

                    filterParams.basicUnitPriceRangeId = spBasicUnitPriceRange.getSelectedItem() != null ? ((NumericRange) spBasicUnitPriceRange.getSelectedItem()).getId() : null;
                    filterParams.sortingMode = (SkuSortingMode) spSortingMode.getSelectedItem();

                    // The parent receives the filter before the dialog is dismissed.
                    getParent(IActivitySkuFilterListener.class, true)
                            .filterList(filterParams);

                    dismiss();
                }
            };

    /**
     * Prefers the target fragment when one is set and otherwise casts the hosting activity; either
     * must implement IActivitySkuFilterListener.
     */
    private IActivitySkuFilterListener getTarget() {
        if (getTargetFragment() == null) {
            return (IActivitySkuFilterListener) getActivity();
        } else {
            return (IActivitySkuFilterListener) getTargetFragment();
        }
    }

    /**
     * Left empty: tree selections are read on submit rather than as they change.
     */
    @Override
    public void onItemsSelectedByTreeView(Set<UUID> selectedIds, int buttonId) {
    }

    /**
     * Left empty: entity tag selections are read on submit from spEntityTag.getSelected().
     */
    @Override
    public void onItemsSelected(boolean[] selected, int buttonId) {
    }
}
