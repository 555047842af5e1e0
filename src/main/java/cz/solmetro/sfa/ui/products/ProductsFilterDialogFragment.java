/*
 * Shows a product filter dialog whose controls are filled from active DAO records, and on Apply
 * builds a SkuFilter from the current selections and passes it to
 * IProductFilterListener.filterList. onCreateDialog binds the views to fields, loads every
 * control, then, if a serialized filter was passed in the arguments, overwrites the defaults with
 * its values. Pressing Apply, or an editor action in either text field, runs the same submit path,
 * which reads the controls, calls the listener and removes the fragment. SetStateAndTypeFixed only
 * takes effect if called before onCreateDialog runs.
 */
package cz.solmetro.sfa.ui.products;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.collection.ListOf;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.iterable.Joined;
import cz.solmetro.amber.ui.MultiSpinner;
import cz.solmetro.amber.ui.SfaRadioButtonGroup;
import cz.solmetro.amber.ui.SfaRadioButtonGroup.SfaRadioButton;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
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
import cz.solmetro.sfa.utils.CommonListAdapterUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The multi-spinner and tree-view callbacks are empty: selections are read from the controls only
 * at submit time.
 */
public class ProductsFilterDialogFragment extends DialogFragmentBase implements MultiSpinner.MultiSpinnerListener, TreeViewSpinner.TreeViewSpinnerListener {
	private Spinner type;
	private Spinner state;
	private TreeViewSpinner category;
	private TreeViewSpinner brand;
	private TreeViewSpinner level;
	private Spinner spTop;
	private SfaRadioButtonGroup rgOnSale;
	private MultiSpinner spEntityTag;
	private SfaRadioButtonGroup rgSortingMode;
	private Spinner spBasicUnitPriceRange;

	/**
	 * Adapters are kept so the prefill can turn a loaded entity into a spinner position with
	 * getPosition.
	 */
	private SimpleEntityAdapter<SkuType> _typeAdapter;
	private SimpleEntityAdapter<SkuCatalogue> _topAdapter;
	private SimpleObjectAdapter<EntityState> _stateAdapter;
	private SimpleEntityAdapter<NumericRange> _basicUnitPriceRangeAdapter;

	/**
	 * Set by SetStateAndTypeFixed and read only once, in onCreateDialog, so setting it after the
	 * dialog exists has no visible effect.
	 */
	private boolean _stateAndTypeFixed;

	/**
	 * The text fields and the state spinner are read through getDialog(), the other controls
	 * through fields bound in onCreateDialog; empty text becomes null so that field is not
	 * filtered.
	 */
	private DialogInterface.OnClickListener submitButtonListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface d, int which) {
			Dialog dialog = getDialog();

			SkuFilter filter = new SkuFilter();
			String strNameLike = (((EditText) dialog.findViewById(R.id.products_filter_input_name)).getText()).toString();
			String strCode = (((EditText) dialog.findViewById(R.id.products_filter_input_id)).getText()).toString();
			// The selected item is cast as is, so a null entry in the state list leaves
			// filter.state null.
			filter.state = (EntityState) ((Spinner) dialog.findViewById(R.id.products_filter_input_state)).getSelectedItem();
			filter.code = strCode.isEmpty() ? null : strCode;
			filter.nameLike = strNameLike.isEmpty() ? null : strNameLike;
			filter.typeUid = type.getSelectedItem() == null ? null : (((SkuType) type.getSelectedItem()).getId());
			// A null selection from a TreeViewSpinner means nothing was chosen; otherwise only the
			// first selected item is used.
			filter.categoryUid = category.getSelected() == null ? null : (((SkuCategory) category.getSelected().get(0))
					.getId());
			filter.brandUid = brand.getSelected() == null ? null : (((SkuBrand) brand.getSelected().get(0)).getId());
			filter.hierarchyLevelId = level.getSelected() == null ? null : ((SkuHierarchyLevel) level.getSelected()
					.get(0)).getId();
			filter.entityTagIds = CommonListAdapterUtils.getIdsFromEntity(spEntityTag.getSelected(), true);
			filter.sortingMode = (SkuSortingMode) rgSortingMode.getSelectedValue();

			filter.topCatalogueId = spTop.getSelectedItem() == null ? null
					: (((SkuCatalogue) spTop.getSelectedItem()).getId());

			// The on-sale group holds true, null and false, so null here means no on-sale
			// restriction.
			filter.isOnSale = (Boolean) rgOnSale.getSelectedValue();

			filter.basicUnitPriceRangeId = spBasicUnitPriceRange.getSelectedItem() != null ? ((NumericRange) spBasicUnitPriceRange.getSelectedItem()).getId() : null;

			// The listener is notified before the fragment is removed.
			getTarget().filterList(filter);

			close();
		}
	};

	/**
	 * Any editor action in the name or code field submits at once, whatever the action id, and
	 * returning true consumes the event.
	 */
	private OnEditorActionListener editActionListener = new OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
			submitButtonListener.onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
			return true;
		}
	};

	/**
	 * A null target is allowed, and getTarget then falls back to the activity; a non-null target
	 * that does not implement IProductFilterListener fails here rather than at submit time. With a
	 * null filter no arguments are set, so the dialog keeps the defaults chosen by the load
	 * methods.
	 */
	public static ProductsFilterDialogFragment newInstance(Fragment target, SkuFilter filter) {
		if (target != null && !(target instanceof IProductFilterListener)) {
			throw new ClassCastException(Utils.getMustImplementMessage(target, IProductFilterListener.class));
		}

		ProductsFilterDialogFragment frag = new ProductsFilterDialogFragment();
		frag.setTargetFragment(target, 0);

		if (filter != null) {
			Bundle args = new Bundle();
			args.putSerializable("filter", filter);
			frag.setArguments(args);
		}

		return frag;
	}

	public ProductsFilterDialogFragment() {
		super();
		// Retaining the instance keeps the fragment object, including _stateAndTypeFixed, across
		// activity recreation.
		this.setRetainInstance(true);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The layout is inflated without a parent because the AlertDialog hosts it through
		// setView.
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup panel = (ViewGroup) inflater.inflate(R.layout.products_filter_fragment, null);

		type = (Spinner) panel.findViewById(R.id.products_filter_input_type);
		state = (Spinner) panel.findViewById(R.id.products_filter_input_state);
		category = (TreeViewSpinner) panel.findViewById(R.id.products_filter_input_category);
		brand = (TreeViewSpinner) panel.findViewById(R.id.products_filter_input_brand);
		level = (TreeViewSpinner) panel.findViewById(R.id.products_filter_input_level);
		rgSortingMode = (SfaRadioButtonGroup) panel.findViewById(R.id.rgSortingMode);
		spEntityTag = (MultiSpinner) panel.findViewById(R.id.products_filter_input_entity_tag);
		rgOnSale = (SfaRadioButtonGroup) panel.findViewById(R.id.products_filter_on_sale_rg);
		spTop = (Spinner) panel.findViewById(R.id.products_filter_input_top);
		spBasicUnitPriceRange = (Spinner) panel.findViewById(R.id.basic_unit_price_range);

		// The views must be bound first because every load method sets adapters or items on those
		// fields; disabling comes last so it applies to controls that are already populated.
		loadTypes();
		loadCategories();
		loadBrands();
		loadStates();
		loadLevels();
		loadEntityTags();
		loadRadioButtons(rgOnSale, panel);
		loadSortingModes(panel);
		loadTOPs();
		loadBasicUnitPriceRanges();
		SetStateAndTypeDiabled();

		// Build dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(panel);

		builder.setPositiveButton(getString(R.string.apply), this.submitButtonListener);
		builder.setNegativeButton(R.string.cancel, null);

		// checks if selected filters is not null and set it as filters
		if (getArguments() != null && getArguments().containsKey("filter")) {
			SkuFilter filter = (SkuFilter) getArguments().getSerializable("filter");

			// Sorting mode and entity tags are restored in updateControls; the remaining controls
			// are restored inline below.
			updateControls(filter);
			((EditText) panel.findViewById(R.id.products_filter_input_name)).setText(filter.nameLike);
			((EditText) panel.findViewById(R.id.products_filter_input_id)).setText(filter.code);

			// These fixed positions must match the order of the list given to _stateAdapter in
			// loadStates; any other state value leaves the spinner's current selection.
			if (filter.state == EntityState.Active) {
				state.setSelection(1);
			}

			if (filter.state == EntityState.Inactive) {
				state.setSelection(2);
			}

			if (filter.state == EntityState.Discarded) {
				state.setSelection(3);
			}

			// A null typeUid selects position 0, the null "all" row, which replaces the sale type
			// that loadTypes preselected.
			if (filter.typeUid != null) {
				SkuType skuType = SfaApp.getInstance().getDao(SkuType.class).load(filter.typeUid);
				type.setSelection(_typeAdapter.getPosition(skuType));
			} else {
				type.setSelection(0);
			}

			// Each list is replaced by null when no id is stored, so setSelected(null) clears the
			// tree selection, and submit then reads null as unset.
			List<SkuCategory> categoryList = new ArrayList<>();
			List<SkuBrand> brandList = new ArrayList<>();
			List<SkuHierarchyLevel> levelList = new ArrayList<>();

			if (filter.categoryUid != null) {
				SkuCategory skuCategory = SfaApp.getInstance().getDao(SkuCategory.class)
						.load(filter.categoryUid);
				categoryList.add(skuCategory);
			} else {
				categoryList = null;
			}
			category.setSelected(categoryList);

			if (filter.brandUid != null) {
				SkuBrand skuBrand = SfaApp.getInstance().getDao(SkuBrand.class).load(filter.brandUid);
				brandList.add(skuBrand);
			} else {
				brandList = null;
			}
			brand.setSelected(brandList);

			if (filter.hierarchyLevelId != null) {
				// This local shadows the level field only inside the if block; the setSelected
				// call after the block uses the field.
				SkuHierarchyLevel level = SfaApp.getInstance().getDao(SkuHierarchyLevel.class)
						.load(filter.hierarchyLevelId);
				levelList.add(level);
			} else {
				levelList = null;
			}

			level.setSelected(levelList);

			rgOnSale.setSelectedValue(filter.isOnSale);

			// A null id selects position 0, the null row that loadTOPs inserts.
			if (filter.topCatalogueId != null) {
				spTop.setSelection(_topAdapter.getPosition(SfaApp.getInstance()
						.getDao(SkuCatalogue.class).load(filter.topCatalogueId)));
			} else {
				spTop.setSelection(0);
			}

			if (filter.basicUnitPriceRangeId != null) {
				// The range is loaded through getDao from the base class; a null id selects
				// position 0.
				spBasicUnitPriceRange.setSelection(_basicUnitPriceRangeAdapter
						.getPosition(getDao(NumericRange.class).load(filter.basicUnitPriceRangeId)));
			} else {
				spBasicUnitPriceRange.setSelection(0);
			}
		}

		((EditText) panel.findViewById(R.id.products_filter_input_name)).setOnEditorActionListener(editActionListener);
		((EditText) panel.findViewById(R.id.products_filter_input_id)).setOnEditorActionListener(editActionListener);

		return builder.create();
	}

	/**
	 * Updates the controls to represent the expected SkuFilter
	 */
	private void updateControls(SkuFilter filter) {
		rgSortingMode.setSelectedValue(filter.sortingMode);
		CommonListAdapterUtils.updateSelectedItems(spEntityTag,
				CommonListAdapterUtils.getEntityFromIds(filter.entityTagIds, SfaApp.getInstance().getDao(EntityTag.class)));
	}

	private void close() {
		// The removal is committed through the activity's support fragment manager, and commit
		// schedules it rather than running it immediately.
		getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
	}

	private void loadTypes() {
		SkuTypeFilter filter = new SkuTypeFilter();
		filter.state = EntityState.Active;
		List<SkuType> items = SfaApp.getInstance().getDao(SkuType.class).getByFilter(filter);
		// The list returned by getByFilter must be mutable for this insert; the null row is shown
		// with the filter_all text.
		items.add(0, null);
		_typeAdapter = Utils.createSimpleEntityAdapter(getActivity(), items,
				new DefaultNameFormatter(R.string.filter_all));
		type.setAdapter(_typeAdapter);

		// The sale type is preselected for a fresh dialog; when a saved filter is given,
		// onCreateDialog overrides this selection.
		SkuType defaultSkuType = SfaApp.getInstance().getDao(SkuType.class).load(SkuType.SaleTypeUid);
		type.setSelection(_typeAdapter.getPosition(defaultSkuType));
	}

	private void loadCategories() {
		SkuCategoryFilter filter = new SkuCategoryFilter();
		filter.state = EntityState.Active;
		// Categories, like brands and levels below, are sorted by name and limited to active
		// records.
		filter.sorting = SkuCategoryFilter.getSortByName();
		List<SkuCategory> list = SfaApp.getInstance().getDao(SkuCategory.class).getByFilter(filter);

		// The fragment registers itself as listener, but its callback does nothing.
		category.setItemsAtOnce(list);
		category.setListener(this);
		category.setDefaultText(getString(R.string.filter_all));
	}

	private void loadBrands() {
		SkuBrandFilter filter = new SkuBrandFilter();
		filter.state = EntityState.Active;
		filter.sorting = SkuBrandFilter.getSortByName();
		List<SkuBrand> list = SfaApp.getInstance().getDao(SkuBrand.class).getByFilter(filter);

		brand.setItemsAtOnce(list);
		brand.setListener(this);
		brand.setDefaultText(getString(R.string.filter_all));
	}

	private void loadLevels() {
		SkuHierarchyLevelFilter filter = new SkuHierarchyLevelFilter();
		filter.state = EntityState.Active;
		filter.sorting = SkuHierarchyLevelFilter.getSortByName();
		List<SkuHierarchyLevel> list = SfaApp.getInstance()
				.getDao(SkuHierarchyLevel.class).getByFilter(filter);

		level.setItemsAtOnce(list);
		level.setListener(this);
		level.setDefaultText(getString(R.string.filter_all));
	}

	private void loadStates() {
		_stateAdapter =
				Utils.createSimpleObjectAdapter(getActivity(), EntityState.getValuesWithNull(), new DefaultContextNameFormatter(R.string.filter_all));
		state.setAdapter(_stateAdapter);
	}

	/**
	 * The target fragment takes precedence; if there is none, the activity is cast, which throws
	 * ClassCastException when it does not implement IProductFilterListener.
	 */
	private IProductFilterListener getTarget() {
		if (this.getTargetFragment() == null) {
			return (IProductFilterListener) getActivity();
		} else {
			return (IProductFilterListener) this.getTargetFragment();
		}
	}

	/**
	 * Only disables controls and never re-enables them, so a fixed state and type stay at whatever
	 * the prefill or the defaults selected.
	 */
	private void SetStateAndTypeDiabled() {
		if (_stateAndTypeFixed) {
			type.setEnabled(false);
			state.setEnabled(false);
		}
	}

	public void SetStateAndTypeFixed() {
		_stateAndTypeFixed = true;
	}

	@Override
	public void onItemsSelectedByTreeView(
			Set<UUID> selected,
			int id)
	{
	}

	@Override
	public void onItemsSelected(
			boolean[] selected,
			int id) {
	}

	/**
	 * Loads the EntityTag filter for this screen
	 */
	private void loadEntityTags() {
		CommonListAdapterUtils.loadEntityTags(getActivity(), CatalogContainer.EntityTagTypes.PRODUCT, spEntityTag, this);
	}

	/**
	 * Loads and displays radiobuttons
	 */
	private void loadRadioButtons(
			SfaRadioButtonGroup radioGroup,
			ViewGroup panel) {
		List<SfaRadioButton> radioButtons = new ArrayList<SfaRadioButton>();
		// Buttons are added in the order yes, all, no; the all button carries null, and submit
		// copies that value into isOnSale unchanged.
		radioButtons.add(new SfaRadioButton(true, getString(R.string.products_filter_yes)));
		radioButtons.add(new SfaRadioButton(null, getString(R.string.products_filter_all)));
		radioButtons.add(new SfaRadioButton(false, getString(R.string.products_filter_no)));

		radioGroup.loadRadioButtons(getActivity(), radioButtons, null, panel);
	}

	/**
	 * Loads and displays the TOP filter for this screen
	 */
	private void loadTOPs() {
		List<SkuCatalogue> items = new ArrayList<SkuCatalogue>();
		SkuCatalogueFilter topFilter = new SkuCatalogueFilter();
		topFilter.state = EntityState.Active;
		topFilter.types = new ArrayList<SkuCatalogueType>();
		topFilter.types.add(SkuCatalogueType.TOP_PRODUCT_LIST);

		for (SkuCatalogue topItem : SfaApp.getInstance().getDao(SkuCatalogue.class).getByFilter(topFilter)) {
			// check whether TOP is valid
			if (topItem.getValidFrom() != null && topItem.getValidFrom().compareTo(SfaDate.getToday()) > 0
					|| topItem.getValidTo() != null && topItem.getValidTo().compareTo(SfaDate.getToday()) < 0) {
				continue;
			}
			items.add(topItem);
		}

		// The null row is inserted after filtering, so it is always at position 0 and is shown
		// with the filter_nothing text.
		items.add(0, null);

		_topAdapter = Utils.createSimpleEntityAdapter(getActivity(), items,
				new DefaultNameFormatter(R.string.filter_nothing));
		spTop.setAdapter(_topAdapter);
	}

	/**
	 * Loads and displays the BasicUnitPriceRanges filter for this screen
	 */
	private void loadBasicUnitPriceRanges() {
		// Prefill selects position 0 when no range id is stored, and submit treats a null selected
		// item as no range.
		_basicUnitPriceRangeAdapter =
				Utils.createSimpleEntityAdapter(getActivity(), new ListOf<NumericRange>(new Joined<NumericRange>(null,
						new NumericRangeOfSkuPricePerBasicUnit())), new DefaultNameFormatter(R.string.filter_all));
		spBasicUnitPriceRange.setAdapter(_basicUnitPriceRangeAdapter);
	}

	/**
	 * Load SkuSortingModes into its respective GUI control
	 */
	private void loadSortingModes(ViewGroup panel) {
		List<SfaRadioButton> radioButtons = new ArrayList<SfaRadioButton>();

		// Modes are listed in enum order, with CUSTOMER_POSITION and DISTRIBUTOR_POSITION left out
		// of this dialog.
		for(SkuSortingMode value : SkuSortingMode.values()) {
			if(value.equals(SkuSortingMode.CUSTOMER_POSITION)
					|| value.equals(SkuSortingMode.DISTRIBUTOR_POSITION)) {
				continue;
			}
			String text = value.getName(getActivity());
			radioButtons.add(new SfaRadioButton(value, text));
		}

		rgSortingMode.loadRadioButtons(getActivity(), radioButtons, null, panel);
	}
}
