/*
 * Builds the filter panel for the product (SKU) list. onCreateView inflates the layout, fills each
 * spinner, tree-view spinner and radio group with active catalogue data, and, when a filter is
 * already set, copies it into the widgets with updateControls and attaches listeners. Each user
 * change writes one field of the shared SkuFilter and calls onFilterChanged, which hands that same
 * instance to the enclosing IMasterContainer. preventFiltering is raised while updateControls sets
 * widgets from code. The text, spinner and radio listeners exist only if setFilter ran before the
 * view was created.
 */
package cz.solmetro.sfa.ui.products;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import cz.solmetro.amber.collection.ListOf;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.iterable.Joined;
import cz.solmetro.amber.ui.MultiSpinner;
import cz.solmetro.amber.ui.SfaRadioButtonGroup;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.treeview.TreeViewSpinner;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.SimpleObjectAdapter;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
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
import cz.solmetro.sfa.filters.SkuBrandFilter;
import cz.solmetro.sfa.filters.SkuCatalogueFilter;
import cz.solmetro.sfa.filters.SkuCategoryFilter;
import cz.solmetro.sfa.filters.SkuFilter;
import cz.solmetro.sfa.filters.SkuHierarchyLevelFilter;
import cz.solmetro.sfa.filters.SkuSortingMode;
import cz.solmetro.sfa.filters.SkuTypeFilter;
import cz.solmetro.sfa.ui.IFilterFragment;
import cz.solmetro.sfa.ui.IMasterContainer;
import cz.solmetro.sfa.utils.CommonListAdapterUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Implements the multi-spinner and tree-view listener interfaces so the tag picker and the three
 * tree spinners call back into onItemsSelected and onItemsSelectedByTreeView.
 */
public class ProductsFilterFragment extends FragmentBase implements IFilterFragment, MultiSpinner.MultiSpinnerListener, TreeViewSpinner.TreeViewSpinnerListener {

	private EditText name;
	private EditText code;
	private Spinner spType;
	private TreeViewSpinner tvCategory;
	private Spinner spState;
	private TreeViewSpinner tvBrand;
	private TreeViewSpinner tvLevel;
	private SfaRadioButtonGroup rgOnSale;
	private SfaRadioButtonGroup rgSortingMode;
	private MultiSpinner spEntityTag;
	private Spinner spTop;
	private Spinner spBasicUnitPriceRange;

	private SimpleEntityAdapter<SkuType> _typeAdapter;
	private SimpleEntityAdapter<SkuCatalogue> _topAdapter;
	private SimpleObjectAdapter<EntityState> _stateAdapter;
	private SimpleEntityAdapter<NumericRange> _basicUnitPriceRangeAdapter;

	/**
	 * Mutated in place by every listener; the same object is passed to the container on each
	 * change, so the container always receives the accumulated state of all controls.
	 */
	private SkuFilter _filter = null;
	/**
	 * True only while updateControls runs, so text watchers fired synchronously by setText do not
	 * push a filter that is only half copied into the widgets.
	 */
	private boolean preventFiltering = false;
	public ProductsFilterFragment() {
		// Keeps this instance, and so _filter, across configuration changes; only the views are
		// rebuilt in onCreateView.
		setRetainInstance(true);
	}

	@Override
	public void setFilter(Object filter) {
		// The argument must be a SkuFilter or the cast throws ClassCastException. If the views do
		// not exist yet, updateControls returns at once and onCreateView syncs the widgets later.
		_filter = (SkuFilter) filter;
		updateControls();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {

		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.products_filter_fragment_inline, container, false);

		name = (EditText) view.findViewById(R.id.products_filter_input_name);
		code = (EditText) view.findViewById(R.id.products_filter_input_id);
		spType = (Spinner) view.findViewById(R.id.products_filter_input_type);
		tvCategory = (TreeViewSpinner) view.findViewById(R.id.products_filter_input_category);
		spState = (Spinner) view.findViewById(R.id.products_filter_input_state);
		tvBrand = (TreeViewSpinner) view.findViewById(R.id.products_filter_input_brand);
		tvLevel = (TreeViewSpinner) view.findViewById(R.id.products_filter_input_level);
		rgOnSale = (SfaRadioButtonGroup) view.findViewById(R.id.products_filter_on_sale_rg);
		rgSortingMode = (SfaRadioButtonGroup) view.findViewById(R.id.rgSortingMode);
		spEntityTag = (MultiSpinner) view.findViewById(R.id.products_filter_input_entity_tag);
		spTop = (Spinner) view.findViewById(R.id.products_filter_input_top);
		spBasicUnitPriceRange = (Spinner) view.findViewById(R.id.basic_unit_price_range);

		// The adapters must be installed before updateControls, which looks up positions in
		// _typeAdapter, _topAdapter and _basicUnitPriceRangeAdapter.
		loadTypes();
		loadCategories();
		loadBrands();
		loadStates();
		loadLevels();
		loadEntityTags();
		loadRadioButtons(rgOnSale, view);
		loadSortingModes(view);
		loadTOPs();
		loadBasicUnitPriceRanges();
		
		// Without a filter, the widgets keep their loaded defaults and no text, spinner or radio
		// listener is attached, so those edits go nowhere.
		if (_filter != null) {
			updateControls();

			code.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(final CharSequence s, final int start, final int before,
						final int count) {
				}

				@Override
				public void beforeTextChanged(final CharSequence s, final int start, final int count,
						final int after) {
				}

				@Override
				public void afterTextChanged(final Editable s) {
					final String code = ProductsFilterFragment.this.code.getText().toString();
					// An empty field maps to null rather than "", so clearing the text removes the
					// code condition instead of matching an empty pattern.
					_filter.codeLike = code.isEmpty() ? null : code;
					onFilterChanged();
				}
			});

			name.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(final CharSequence s, final int start, final int before,
						final int count) {
				}

				@Override
				public void beforeTextChanged(final CharSequence s, final int start, final int count,
						final int after) {
				}

				@Override
				public void afterTextChanged(final Editable s) {
					final String name = ProductsFilterFragment.this.name.getText().toString();
					// Same empty-to-null rule as the code field.
					_filter.nameLike = name.isEmpty() ? null : name;
					onFilterChanged();
				}
			});

			spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
					// Returns early when areSelectedTagsSame reports the position as unchanged, so
					// repeated selection callbacks do not refilter.
					if (CommonListAdapterUtils.areSelectedTagsSame(spType, position, true)) {
						return;
					}
					// A null selected item clears the type condition.
					_filter.typeUid = spType.getSelectedItem() == null ? null : ((SkuType) spType.getSelectedItem()).getId();
					onFilterChanged();
				}

				@Override
				public void onNothingSelected(final AdapterView<?> parent) {
				}
			});

			spState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
					if (CommonListAdapterUtils.areSelectedTagsSame(spState, position, true)) {
						return;
					}
					// Maps the adapter item id to a state: id 1 gives Active, id 2 gives Inactive,
					// and any other id clears the state condition.
					if (id == 1) {
						_filter.state = EntityState.Active;
					} else if (id == 2) {
						_filter.state = EntityState.Inactive;
					} else {
						_filter.state = null;
					}
					onFilterChanged();
				}

				@Override
				public void onNothingSelected(final AdapterView<?> parent) {
				}
			});

			rgOnSale.setSfaRadioButtonGroupListener(new SfaRadioButtonGroup.SfaRadioButtonGroupListener() {
				@Override
				public void onValueSelected(SfaRadioButtonGroup sfaRadioButtonGroup,
						SfaRadioButtonGroup.SfaRadioButton rbSelected, Object value) {
					// The value is Boolean.TRUE, null or Boolean.FALSE, as set up in
					// loadRadioButtons; null means no on-sale condition.
					_filter.isOnSale = (Boolean) value;
					onFilterChanged();
				}
			});

			spTop.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(final AdapterView<?> adapterView, View view, int i, long l) {
					if (CommonListAdapterUtils.areSelectedTagsSame(spTop, i, true)) {
						return;
					}
					// Position 0 holds the null entry added in loadTOPs, so choosing it clears
					// topCatalogueId.
					_filter.topCatalogueId = spTop.getSelectedItem() == null ? null : ((SkuCatalogue) spTop.getSelectedItem()).getId();
					onFilterChanged();
				}

				@Override
				public void onNothingSelected(final AdapterView<?> adapterView) {
				}
			});

			rgSortingMode.setSfaRadioButtonGroupListener(new SfaRadioButtonGroup.SfaRadioButtonGroupListener() {
				@Override
				public void onValueSelected(SfaRadioButtonGroup sfaRadioButtonGroup,
				                            SfaRadioButtonGroup.SfaRadioButton rbSelected, Object value) {
					// The values are the SkuSortingMode constants added in loadSortingModes.
					_filter.sortingMode = ((SkuSortingMode) value);
					onFilterChanged();
				}
			});

			spBasicUnitPriceRange.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(final AdapterView<?> adapterView, View view, int i, long l) {
					if (CommonListAdapterUtils.areSelectedTagsSame(spBasicUnitPriceRange, i, true)) {
						return;
					}
					// The first adapter entry is null, from loadBasicUnitPriceRanges, so choosing
					// it clears the price-range condition.
					_filter.basicUnitPriceRangeId = spBasicUnitPriceRange.getSelectedItem() == null ? null : ((NumericRange) spBasicUnitPriceRange.getSelectedItem()).getId();
					onFilterChanged();
				}

				@Override
				public void onNothingSelected(final AdapterView<?> adapterView) {
				}
			});

		}

		return view;
	}

	private void updateControls() {
		// A null name field means onCreateView has not run yet; it calls this method again once
		// the views exist.
		if (name == null)
			return;

		preventFiltering = true;
		
		name.setText(_filter.nameLike);
		code.setText(_filter.codeLike);
		// If the state is null, spState keeps whatever selection it already has.
		if (_filter.state == EntityState.Active) {
			spState.setSelection(1);
		}
		if (_filter.state == EntityState.Inactive) {
			spState.setSelection(2);
		}
		if (_filter.state == EntityState.Discarded) {
			spState.setSelection(3);
		}
		// Stores the current position as the tag that areSelectedTagsSame is given in the state
		// listener.
		spState.setTag(spState.getSelectedItemPosition());
		// Loads the SkuType by uid; with no uid it passes null.
		CommonListAdapterUtils.setSelectedSpinnerItem(spType, _typeAdapter, _filter.typeUid != null ? SfaApp.getInstance().getDao(SkuType.class).load(_filter.typeUid) : null, false, true);
		// Each tree spinner gets a one-element list holding the loaded entity, or null when the
		// filter has no uid for it.
		List<SkuCategory> skuCategories = new ArrayList<>();
		if (_filter.categoryUid != null) {
			SkuCategory skuCategory = SfaApp.getInstance().getDao(SkuCategory.class).load(_filter.categoryUid);
			skuCategories.add(skuCategory);
		} else {
			skuCategories = null;
		}
		tvCategory.setSelected(skuCategories);
		List<SkuBrand> skuBrands = new ArrayList<>();
		if (_filter.brandUid != null) {
			SkuBrand skuBrand = SfaApp.getInstance().getDao(SkuBrand.class).load(_filter.brandUid);
			skuBrands.add(skuBrand);
		} else {
			skuBrands = null;
		}
		tvBrand.setSelected(skuBrands);
		List<SkuHierarchyLevel> skuHierarchyLevels = new ArrayList<>();
		if (_filter.hierarchyLevelId != null) {
			SkuHierarchyLevel skuHierarchyLevel = SfaApp.getInstance().getDao(SkuHierarchyLevel.class).load(_filter.hierarchyLevelId);
			skuHierarchyLevels.add(skuHierarchyLevel);
		} else {
			skuHierarchyLevels = null;
		}
		tvLevel.setSelected(skuHierarchyLevels);
		rgOnSale.setSelectedValue(_filter.isOnSale);
		rgSortingMode.setSelectedValue(_filter.sortingMode);
		// Turns the stored tag ids back into EntityTag entities and marks them selected in the
		// multi-spinner.
		CommonListAdapterUtils.updateSelectedItems(spEntityTag, CommonListAdapterUtils.getEntityFromIds(_filter.entityTagIds, SfaApp.getInstance().getDao(EntityTag.class)));

		if (_filter.topCatalogueId != null) {
			// getPosition looks up the loaded catalogue among the dated TOP lists built in
			// loadTOPs.
			spTop.setSelection(_topAdapter.getPosition(SfaApp.getInstance().getDao(SkuCatalogue.class).load(_filter.topCatalogueId)));
		} else {
			// Position 0 is the null "nothing" entry.
			spTop.setSelection(0);
		}
		
		if (_filter.basicUnitPriceRangeId != null) {
			// Looks up the loaded NumericRange in the adapter; position 0 on the else branch is
			// the leading null "all" entry.
			spBasicUnitPriceRange.setSelection(_basicUnitPriceRangeAdapter.getPosition(getDao(NumericRange.class).load(_filter.basicUnitPriceRangeId)));
		} else {
			spBasicUnitPriceRange.setSelection(0);
		}
		// Stores the position as the tag that areSelectedTagsSame is given in the price-range
		// listener.
		spBasicUnitPriceRange.setTag(spBasicUnitPriceRange.getSelectedItemPosition());
		preventFiltering = false;
	}

	/**
	 * Sends the filter to the parent fragment when nested, otherwise to the activity; either one
	 * must implement IMasterContainer or the cast throws.
	 */
	protected void onFilterChanged() {
		if (!preventFiltering) {
			((IMasterContainer) (getParentFragment() == null ? getActivity() : getParentFragment())).filter(_filter);
		}
	}

	/**
	 * Lists active SKU types under an "all" label. The preselection is the type with
	 * SkuType.SaleTypeUid; updateControls later replaces it when the filter names a type.
	 */
	private void loadTypes() {
		SkuTypeFilter filter = new SkuTypeFilter();
		filter.state = EntityState.Active;
		List<SkuType> skuTypes = SfaApp.getInstance().getDao(SkuType.class).getByFilter(filter);
		_typeAdapter = Utils.createSimpleEntityAdapter(getActivity(), skuTypes, new DefaultNameFormatter(
				R.string.filter_all));
		spType.setAdapter(_typeAdapter);

		SkuType initialType = SfaApp.getInstance().getDao(SkuType.class).load(SkuType.SaleTypeUid);
		spType.setSelection(_typeAdapter.getPosition(initialType));
	}

	/**
	 * Active categories, sorted by name, go into the tree spinner in one call. This fragment
	 * becomes its listener, and the default text shows when nothing is selected.
	 */
	private void loadCategories() {
		SkuCategoryFilter filter = new SkuCategoryFilter();
		filter.state = EntityState.Active;
		filter.sorting = SkuCategoryFilter.getSortByName();
		List<SkuCategory> skuCategories = SfaApp.getInstance().getDao(SkuCategory.class).getByFilter(filter);
		tvCategory.setItemsAtOnce(skuCategories);
		tvCategory.setListener(this);
		tvCategory.setDefaultText(getString(R.string.filter_all));
	}

	/**
	 * Same pattern as loadCategories, for active brands.
	 */
	private void loadBrands() {
		SkuBrandFilter filter = new SkuBrandFilter();
		filter.state = EntityState.Active;
		filter.sorting = SkuBrandFilter.getSortByName();
		List<SkuBrand> skuBrands = SfaApp.getInstance().getDao(SkuBrand.class).getByFilter(filter);
		tvBrand.setItemsAtOnce(skuBrands);
		tvBrand.setListener(this);
		tvBrand.setDefaultText(getString(R.string.filter_all));
	}

	/**
	 * Same pattern as loadCategories, for active hierarchy levels.
	 */
	private void loadLevels() {
		SkuHierarchyLevelFilter filter = new SkuHierarchyLevelFilter();
		filter.state = EntityState.Active;
		filter.sorting = SkuHierarchyLevelFilter.getSortByName();
		List<SkuHierarchyLevel> skuHierarchyLevels = SfaApp.getInstance().getDao(SkuHierarchyLevel.class).getByFilter(filter);
		tvLevel.setItemsAtOnce(skuHierarchyLevels);
		tvLevel.setListener(this);
		tvLevel.setDefaultText(getString(R.string.filter_all));
	}

	/**
	 * The formatter is given the "all" label; updateControls selects positions 1 to 3 of this
	 * adapter for Active, Inactive and Discarded.
	 */
	private void loadStates() {
		_stateAdapter = Utils.createSimpleObjectAdapter(getActivity(), EntityState.getValuesWithNull(), new DefaultContextNameFormatter(
				R.string.filter_all));
		spState.setAdapter(_stateAdapter);
	}

	private void loadSortingModes(ViewGroup parentLayout) {
		List<SfaRadioButtonGroup.SfaRadioButton> values = new ArrayList<>();

		// Offers every sorting mode except CUSTOMER_POSITION and DISTRIBUTOR_POSITION.
		for (SkuSortingMode sortingMode : SkuSortingMode.values()) {
			if (!sortingMode.equals(SkuSortingMode.CUSTOMER_POSITION)
					&& !sortingMode.equals(SkuSortingMode.DISTRIBUTOR_POSITION)) {
				String name = sortingMode.getName(getActivity());
				values.add(new SfaRadioButtonGroup.SfaRadioButton(sortingMode, name));
			}
		}

		rgSortingMode.loadRadioButtons(getActivity(), values, null, parentLayout);
	}

	/**
	 * Three choices in display order, yes, all and no, carrying TRUE, null and FALSE as the values
	 * written to isOnSale.
	 */
	private void loadRadioButtons(SfaRadioButtonGroup rg, ViewGroup parentLayout) {
		List<SfaRadioButtonGroup.SfaRadioButton> values = new ArrayList<>();
		values.add(new SfaRadioButtonGroup.SfaRadioButton(Boolean.valueOf(true), getString(R.string.products_filter_yes)));
		values.add(new SfaRadioButtonGroup.SfaRadioButton(null, getString(R.string.products_filter_all)));
		values.add(new SfaRadioButtonGroup.SfaRadioButton(Boolean.valueOf(false), getString(R.string.products_filter_no)));
		rg.loadRadioButtons(getActivity(), values, null, parentLayout);
	}

	private IProductFilterListener getTarget() {
		if (getTargetFragment() == null) {
			return (IProductFilterListener) getActivity();
		}
		return (IProductFilterListener) getTargetFragment();
	}

	private void loadEntityTags() {
		CommonListAdapterUtils.loadEntityTags(getActivity(), CatalogContainer.EntityTagTypes.PRODUCT, spEntityTag, this);
	}

	/**
	 * Keeps active TOP_PRODUCT_LIST catalogues valid today. Both bounds are inclusive and a null
	 * bound is open: validFrom equal to today with a null validTo is kept, while validTo yesterday
	 * is dropped.
	 */
	private void loadTOPs() {
		List<SkuCatalogue> tops = new ArrayList<>();
		SkuCatalogueFilter filter = new SkuCatalogueFilter();
		filter.state = EntityState.Active;
		filter.types = new ArrayList<SkuCatalogueType>();
		filter.types.add(SkuCatalogueType.TOP_PRODUCT_LIST);
		List<SkuCatalogue> allSkuCatalogues = SfaApp.getInstance().getDao(SkuCatalogue.class).getByFilter(filter);
		for (SkuCatalogue sc : allSkuCatalogues) {
			if ((sc.getValidFrom() == null || sc.getValidFrom().compareTo(SfaDate.getToday()) <= 0)
					&& (sc.getValidTo() == null || sc.getValidTo().compareTo(SfaDate.getToday()) >= 0)) {
				tops.add(sc);
			}
		}

		//Prazdna polozka pro zruseni vyberu TOP katalogu
		tops.add(0, null);

		// The formatter is given the "nothing" label, matching the null entry at index 0.
		_topAdapter = Utils.createSimpleEntityAdapter(getActivity(), tops, new DefaultNameFormatter(
				R.string.filter_nothing));
		spTop.setAdapter(_topAdapter);
	}

	private void loadBasicUnitPriceRanges() {
		// The adapter list is a null element followed by the elements of
		// NumericRangeOfSkuPricePerBasicUnit, so index 0 stands for no price range.
		_basicUnitPriceRangeAdapter = Utils.createSimpleEntityAdapter(getActivity(), new ListOf<>(
				new Joined<>((NumericRange) null, new NumericRangeOfSkuPricePerBasicUnit())), new DefaultNameFormatter(
				R.string.filter_all));
		spBasicUnitPriceRange.setAdapter(_basicUnitPriceRangeAdapter);
	}

	@Override
	public void onItemsSelected(final boolean[] checked, final int viewId) {
		// Reacts only to the tag multi-spinner and stores the ids of all its selected entities.
		if (viewId == spEntityTag.getId()) {
			_filter.entityTagIds = CommonListAdapterUtils.getIdsFromEntity(spEntityTag.getSelected(), true);
			onFilterChanged();
		}
	}

	@Override
	public void onItemsSelectedByTreeView(Set<UUID> mSelected, int viewId) {
		// Each tree spinner is matched by view id. Only the first selected item is kept, and a
		// null selection list clears the field.
		if (viewId == tvLevel.getId()) {
			List<SkuHierarchyLevel> level = tvLevel.getSelected();
			if (level != null) {
				_filter.hierarchyLevelId = level.get(0).getId();
			} else {
				_filter.hierarchyLevelId = null;
			}
			onFilterChanged();
		}
		if (viewId == tvCategory.getId()) {
			List<SkuCategory> category = tvCategory.getSelected();
			if (category != null) {
				_filter.categoryUid = category.get(0).getId();
			} else {
				_filter.categoryUid = null;
			}
			onFilterChanged();
		}
		if (viewId == tvBrand.getId()) {
			List<SkuBrand> brand = tvBrand.getSelected();
			if (brand != null) {
				_filter.brandUid = brand.get(0).getId();
			} else {
				_filter.brandUid = null;
			}
			onFilterChanged();
		}
	}
}
