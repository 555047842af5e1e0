/*
 * Shows a panel of SKU filter controls, fills them from a SkuSelectCustomFilter and writes each
 * user change back into that same object before passing it to the hosting activity through
 * IMasterContainer.filter. newInstance stores a SkuSelectConfig that onCreate reads; it decides
 * which optional controls and labels appear. setFilter may arrive before or after onCreateView,
 * and updateControls fills the controls only once both the filter and the views exist. While
 * updateControls copies filter values into the widgets, _preventFiltering stops the resulting
 * listener callbacks from reaching the activity. The sorting-mode choices depend on which
 * catalogues are selected, so they are rebuilt whenever a catalogue spinner changes.
 */
package cz.solmetro.sfa.ui.skuselect;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import cz.solmetro.amber.collection.ListOf;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.iterable.Joined;
import cz.solmetro.amber.ui.MultiSpinner;
import cz.solmetro.amber.ui.MultiSpinner.MultiSpinnerListener;
import cz.solmetro.amber.ui.SfaRadioButtonGroup;
import cz.solmetro.amber.ui.SfaRadioButtonGroup.SfaRadioButton;
import cz.solmetro.amber.ui.SfaRadioButtonGroup.SfaRadioButtonGroupListener;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.treeview.TreeViewSpinner;
import cz.solmetro.amber.ui.treeview.TreeViewSpinner.TreeViewSpinnerListener;
import cz.solmetro.amber.utils.EqualUtils;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.EntityTag;
import cz.solmetro.sfa.entities.NumericRange;
import cz.solmetro.sfa.entities.NumericRangeOfSkuPricePerBasicUnit;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuBrand;
import cz.solmetro.sfa.entities.SkuCatalogue;
import cz.solmetro.sfa.entities.SkuCatalogueType;
import cz.solmetro.sfa.entities.SkuCategory;
import cz.solmetro.sfa.entities.SkuHierarchyLevel;
import cz.solmetro.sfa.entities.SkuSelectConfig;
import cz.solmetro.sfa.entities.SkuType;
import cz.solmetro.sfa.filters.SkuBrandFilter;
import cz.solmetro.sfa.filters.SkuCatalogueFilter;
import cz.solmetro.sfa.filters.SkuCategoryFilter;
import cz.solmetro.sfa.filters.SkuHierarchyLevelFilter;
import cz.solmetro.sfa.filters.SkuSelectCustomFilter;
import cz.solmetro.sfa.filters.SkuSortingMode;
import cz.solmetro.sfa.ui.IFilterFragment;
import cz.solmetro.sfa.ui.IMasterContainer;
import cz.solmetro.sfa.utils.CommonListAdapterUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Generic sku filter fragment class
 */
public class SkuSelectFilterFragment extends FragmentBase implements IFilterFragment, MultiSpinnerListener, TreeViewSpinnerListener {

	/** Arguments */
	private static final String EXTRA_SKU_SELECT_CONFIG = "cz.solmetro.sfa.ui.skuselect.SkuSelectFilterFragment.SkuSelectConfig";

	/**
	 * Shared, mutable filter object: every listener below assigns its fields in place, and
	 * onFilterChanged hands this same instance to the activity. It stays null until setFilter is
	 * called.
	 */
	private SkuSelectCustomFilter _filter = null;
	/**
	 * Read from the fragment arguments in onCreate. It decides whether the distributor catalogue
	 * and on-stock controls are shown and which string labels the included group.
	 */
	private SkuSelectConfig _config;
	/**
	 * Copied from the filter in setFilter. loadCatalogues uses it to find the activity whose
	 * customer supplies the catalogue list.
	 */
	private UUID _activityId;
	private EditText name;
	private EditText code;
	private TextView relatedWith;
	private TextView substitutedFor;
	private Spinner spCatalogue;
	private TextView lblDistributorCatalogue;
	private Spinner spDistributorCatalogue;
	private TreeViewSpinner spCategory;
	private TreeViewSpinner spBrand;
	private TreeViewSpinner spLevel;
	private MultiSpinner spEntityTag;
	private TextView lblIsInserted;
	private TextView lblOnStock;
	private ViewGroup pnlOnStock;
	private View pnlRelatedWith;
	private View pnlSubstitutedFor;
	private View lblRelatedWith;
	private View lblSubstitutedFor;
	private ImageView btnRelatedWith;
	private ImageView btnSubstitutedFor;
	private SfaRadioButtonGroup rgIsInserted;
	private SfaRadioButtonGroup rgImportant;
	private SfaRadioButtonGroup rgOnSale;
	private SfaRadioButtonGroup rgInAction;
	private SfaRadioButtonGroup rgOnStock;
	private SfaRadioButtonGroup rgSortingMode;
	private Spinner spBasicUnitPriceRange;

	/**
	 * Built once and kept on the retained fragment. When a new view is created, updateControls
	 * attaches these same adapters to the new spinners instead of querying the data again.
	 */
	private SimpleEntityAdapter<SkuCatalogue> _catalogueAdapter;
	private SimpleEntityAdapter<SkuCatalogue> _distributorCatalogueAdapter;
	/**
	 * Filled in onCreateView. Position 0 holds the null "all" entry, which updateControls selects
	 * when no range id is set.
	 */
	private SimpleEntityAdapter<NumericRange> _basicUnitPriceRangeAdapter;

	/**
	 * True only while updateControls pushes filter values into the widgets. onFilterChanged checks
	 * it so that the listener callbacks caused by setText, setSelection or setSelectedValue do not
	 * trigger a filter call.
	 */
	private boolean _preventFiltering = false;

	/**
	 * Because the instance is retained, its fields (filter, config, adapters) survive a
	 * configuration change while onCreateView builds a fresh view hierarchy. updateControls relies
	 * on this when it reattaches the cached adapters.
	 */
	public SkuSelectFilterFragment() {
		super();
		// Do not recreate after rotation event.
		setRetainInstance(true);
	}

	/** Factory method */
	public static SkuSelectFilterFragment newInstance(SkuSelectConfig config) {
		// The config goes through the arguments bundle, so it must be Serializable. onCreate
		// expects this key, which means the fragment has to be created through this factory:
		// getArguments would otherwise be null.
		Bundle args = new Bundle();
		args.putSerializable(EXTRA_SKU_SELECT_CONFIG, config);

		SkuSelectFilterFragment fragment = new SkuSelectFilterFragment();
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_config = (SkuSelectConfig) getArguments().getSerializable(EXTRA_SKU_SELECT_CONFIG);
	}

	@Override
	public void setFilter(Object filter) {
		// Only a SkuSelectCustomFilter is accepted; any other type fails this cast with a
		// ClassCastException. updateControls returns early if the view does not exist yet, and
		// onCreateView then fills the controls later.
		_filter = (SkuSelectCustomFilter) filter;
		_activityId = _filter.activityId;
		updateControls();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.sku_select_filter_fragment_inline, container, false);

		name = (EditText) v.findViewById(R.id.products_filter_input_name);
		code = (EditText) v.findViewById(R.id.products_filter_input_id);
		spCatalogue = (Spinner) v.findViewById(R.id.filter_catalogue);
		lblDistributorCatalogue = (TextView) v.findViewById(R.id.filter_distributor_catalogue_lbl);
		spDistributorCatalogue = (Spinner) v.findViewById(R.id.filter_distributor_catalogue);
		spCategory = (TreeViewSpinner) v.findViewById(R.id.products_filter_input_category);
		spBrand = (TreeViewSpinner) v.findViewById(R.id.products_filter_input_brand);
		spLevel = (TreeViewSpinner) v.findViewById(R.id.products_filter_input_level);
		spEntityTag = (MultiSpinner) v.findViewById(R.id.products_filter_input_entity_tag);
		lblIsInserted = (TextView) v.findViewById(R.id.products_filter_is_inserted);
		rgIsInserted = (SfaRadioButtonGroup) v.findViewById(R.id.products_filter_is_inserted_rg);
		rgImportant = (SfaRadioButtonGroup) v.findViewById(R.id.products_filter_important_rg);
		rgOnSale = (SfaRadioButtonGroup) v.findViewById(R.id.products_filter_on_sale_rg);
		rgInAction = (SfaRadioButtonGroup) v.findViewById(R.id.products_filter_in_action_rg);
		lblOnStock = (TextView) v.findViewById(R.id.products_filter_on_stock_label);
		pnlOnStock = (ViewGroup) v.findViewById(R.id.products_filter_on_stock_pnl);
		rgOnStock = (SfaRadioButtonGroup) v.findViewById(R.id.products_filter_on_stock_rg);
		rgSortingMode = (SfaRadioButtonGroup) v.findViewById(R.id.rgSortingMode);
		relatedWith = (TextView) v.findViewById(R.id.products_filter_related_with);
		pnlRelatedWith = v.findViewById(R.id.products_filter_related_with_pnl);
		lblRelatedWith = v.findViewById(R.id.products_filter_related_with_label);
		btnRelatedWith = (ImageView) v.findViewById(R.id.products_filter_related_with_clear);
		substitutedFor = (TextView) v.findViewById(R.id.products_filter_substituted_for);
		pnlSubstitutedFor = v.findViewById(R.id.products_filter_substituted_for_pnl);
		lblSubstitutedFor = v.findViewById(R.id.products_filter_substituted_for_label);
		btnSubstitutedFor = (ImageView) v.findViewById(R.id.products_filter_substituted_for_clear);

		// The category tree spinner is loaded right after the views are looked up. It needs
		// spCategory, which is assigned above.
		loadCategories();

		// Hiding with GONE rather than INVISIBLE removes the label and spinner from the layout
		// entirely, so no empty gap is left.
		if (_config.isDistributorCatalogueFilterVisible()) {
			lblDistributorCatalogue.setVisibility(View.VISIBLE);
			spDistributorCatalogue.setVisibility(View.VISIBLE);
		} else {
			lblDistributorCatalogue.setVisibility(View.GONE);
			spDistributorCatalogue.setVisibility(View.GONE);
		}

		lblIsInserted.setText(_config.getStringResIdForIncluded());

		lblOnStock.setVisibility(_config.isOnStockVisible() ? View.VISIBLE : View.GONE);
		pnlOnStock.setVisibility(_config.isOnStockVisible() ? View.VISIBLE : View.GONE);

		// This lookup must happen before loadBasicUnitPriceRanges below, which sets the adapter on
		// this spinner.
		spBasicUnitPriceRange = (Spinner) v.findViewById(R.id.basic_unit_price_range);

		loadBrands();
		loadLevels();
		loadEntityTags();
		// Each of the five Boolean groups gets the same yes/all/no buttons, which map to true,
		// null and false on the matching filter field.
		loadRadioButtons(rgIsInserted, v);
		loadRadioButtons(rgImportant, v);
		loadRadioButtons(rgOnSale, v);
		loadRadioButtons(rgInAction, v);
		loadRadioButtons(rgOnStock, v);
		loadBasicUnitPriceRanges();
		// When this runs before setFilter, _filter is null, so loadSortingModes offers every
		// sorting mode and selects none.
		loadSortingModes(v);

		// Controls are filled now only when a filter is already set; otherwise setFilter fills
		// them later. The listeners are attached to every new view.
		if (_filter != null) {
			updateControls();
		}
		{
			code.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					String codeString = code.getText().toString();
					// An empty field is stored as null, so clearing the text and never typing
					// anything look the same. For example, deleting "ab" down to "" sets codeLike
					// to null, and if codeLike was already null no filter call follows.
					codeString = codeString.isEmpty() ? null : codeString;

					// The comparison avoids a redundant filter call when the text already matches
					// the filter, for example when updateControls sets the same text back.
					if (!EqualUtils.areEqual(_filter.codeLike, codeString)) {
						_filter.codeLike = codeString;
						onFilterChanged();
					}
				}
			});

			name.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					String nameString = name.getText().toString();
					nameString = nameString.isEmpty() ? null : nameString;
					if (!EqualUtils.areEqual(_filter.nameLike, nameString)) {
						_filter.nameLike = nameString;
						onFilterChanged();
					}
				}
			});

			spCatalogue.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}

				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
					// The helper gets the spinner and the new position; the spinner's tag holds
					// the position recorded in updateControls. This lets the listener skip a
					// selection that repeats the known one.
					if (CommonListAdapterUtils.areSelectedTagsSame(spCatalogue, position, true)) {
						return;
					}

					// The null entry at position 0 yields a null id, meaning no customer catalogue
					// filter.
					UUID catalog = spCatalogue.getSelectedItem() == null ? null : ((SkuCatalogue) spCatalogue.getSelectedItem()).getId();

					if (!EqualUtils.areEqual(_filter.catalogueUid, catalog)) {
						_filter.catalogueUid = catalog;
						// The sorting modes are rebuilt before notifying, because
						// CUSTOMER_POSITION is offered only when catalogueUid is set. If that mode
						// was active and the catalogue was cleared, loadSortingModes switches the
						// filter to POSITION, so the filter sent out already holds the corrected
						// mode.
						loadSortingModes(null);
						onFilterChanged();
					}
				}
			});

			spDistributorCatalogue.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}

				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
					if (CommonListAdapterUtils.areSelectedTagsSame(spDistributorCatalogue, position, true)) {
						return;
					}

					UUID catalog = spDistributorCatalogue.getSelectedItem() == null ? null : ((SkuCatalogue) spDistributorCatalogue.getSelectedItem()).getId();

					if (!EqualUtils.areEqual(_filter.distributorCatalogueId, catalog)) {
						_filter.distributorCatalogueId = catalog;
						// This mirrors the customer catalogue case: DISTRIBUTOR_POSITION depends
						// on distributorCatalogueId, so the modes are rebuilt before the filter is
						// passed on.
						loadSortingModes(null);
						onFilterChanged();
					}
				}
			});

			rgIsInserted.setSfaRadioButtonGroupListener(new SfaRadioButtonGroupListener() {
				@Override
				public void onValueSelected(SfaRadioButtonGroup sfaRadioButtonGroup, SfaRadioButton sfaRadioButton, Object object) {
					// The value is the Boolean attached to the chosen button by loadRadioButtons.
					// The "all" button carries null, which leaves this criterion unset.
					_filter.included = (Boolean) object;
					onFilterChanged();
				}
			});

			rgImportant.setSfaRadioButtonGroupListener(new SfaRadioButtonGroupListener() {
				@Override
				public void onValueSelected(SfaRadioButtonGroup sfaRadioButtonGroup, SfaRadioButton sfaRadioButton, Object object) {
					_filter.isImportant = (Boolean) object;
					onFilterChanged();
				}
			});

			rgOnSale.setSfaRadioButtonGroupListener(new SfaRadioButtonGroupListener() {
				@Override
				public void onValueSelected(SfaRadioButtonGroup sfaRadioButtonGroup, SfaRadioButton sfaRadioButton, Object object) {
					_filter.isOnSale = (Boolean) object;
					onFilterChanged();
				}
			});

			rgInAction.setSfaRadioButtonGroupListener(new SfaRadioButtonGroupListener() {
				@Override
				public void onValueSelected(SfaRadioButtonGroup sfaRadioButtonGroup, SfaRadioButton sfaRadioButton, Object object) {
					_filter.isInAction = (Boolean) object;
					onFilterChanged();
				}
			});

			rgOnStock.setSfaRadioButtonGroupListener(new SfaRadioButtonGroupListener() {
				@Override
				public void onValueSelected(SfaRadioButtonGroup sfaRadioButtonGroup, SfaRadioButton sfaRadioButton, Object object) {
					_filter.isInStock = (Boolean) object;
					onFilterChanged();
				}
			});

			rgSortingMode.setSfaRadioButtonGroupListener(new SfaRadioButtonGroupListener() {
				@Override
				public void onValueSelected(SfaRadioButtonGroup sfaRadioButtonGroup, SfaRadioButton sfaRadioButton, Object object) {
					// The mode is read back from the group instead of from the callback argument.
					// Both should hold the SkuSortingMode that loadSortingModes attached to the
					// button.
					_filter.sortingMode = (SkuSortingMode) rgSortingMode.getSelectedValue();
					onFilterChanged();
				}
			});

			btnRelatedWith.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Clearing drops the criterion and hides its panel and label together.
					// updateControls shows them again only when relatedWithSkuUid is set.
					_filter.relatedWithSkuUid = null;
					pnlRelatedWith.setVisibility(View.GONE);
					lblRelatedWith.setVisibility(View.GONE);
					onFilterChanged();
				}
			});

			btnSubstitutedFor.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					_filter.substitutedForSkuId = null;
					pnlSubstitutedFor.setVisibility(View.GONE);
					lblSubstitutedFor.setVisibility(View.GONE);
					onFilterChanged();
				}
			});

			spBasicUnitPriceRange.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}

				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
					// Besides skipping a repeated position, this also returns when no filter has
					// been set yet.
					if (CommonListAdapterUtils.areSelectedTagsSame(spBasicUnitPriceRange, position, true) || _filter == null) {
						return;
					}

					// Position 0 is the null entry, so choosing it clears basicUnitPriceRangeId
					// and removes the price criterion.
					_filter.basicUnitPriceRangeId = (spBasicUnitPriceRange.getSelectedItem() == null) ? null : ((NumericRange) spBasicUnitPriceRange.getSelectedItem()).getId();
					onFilterChanged();
				}
			});
		}
		return v;
	}

	private void updateControls() {
		// A null name means onCreateView has not run yet; it calls this method itself once the
		// views exist and a filter is present.
		if (name == null)
			return;

		// The customer catalogue adapter is built lazily here rather than in onCreateView, because
		// loadCatalogues needs _activityId, which comes from the filter.
		if (_catalogueAdapter == null) {
			loadCatalogues();
		} else if (spCatalogue.getAdapter() != _catalogueAdapter) {
			spCatalogue.setAdapter(_catalogueAdapter);
		}

		// The distributor list depends on _filter.distributorId, so it too is built only once a
		// filter exists, and only when the config shows the control.
		if (_distributorCatalogueAdapter == null && _config.isDistributorCatalogueFilterVisible()) {
			loadDistributorCatalogues();
		} else if (_distributorCatalogueAdapter != null && spDistributorCatalogue.getAdapter() != _distributorCatalogueAdapter) {
			spDistributorCatalogue.setAdapter(_distributorCatalogueAdapter);
		}

		// From here until the matching reset at the end, listener callbacks may still update
		// _filter fields, but onFilterChanged does not call the activity.
		_preventFiltering = true;

		name.setText(_filter.nameLike);
		code.setText(_filter.codeLike);

		// The catalogue is loaded by id and its position is looked up in the adapter, so the
		// selection works only if the loaded entity matches an item in the list.
		if (_filter.catalogueUid != null) {
			spCatalogue.setSelection(_catalogueAdapter.getPosition(SfaApp.getInstance().getDao(SkuCatalogue.class).load(_filter.catalogueUid)));
		} else {
			spCatalogue.setSelection(0);
		}

		// Recording the selected position as the tag lets the item-selected listener recognise
		// this programmatic selection and ignore it.
		spCatalogue.setTag(spCatalogue.getSelectedItemPosition());

		if (_config.isDistributorCatalogueFilterVisible()) {
			if (_filter.distributorCatalogueId != null) {
				spDistributorCatalogue.setSelection(_distributorCatalogueAdapter.getPosition(SfaApp.getInstance().getDao(SkuCatalogue.class).load(_filter.distributorCatalogueId)));
			} else {
				spDistributorCatalogue.setSelection(0);
			}
			spDistributorCatalogue.setTag(spDistributorCatalogue.getSelectedItemPosition());
		}

		// The tree spinner receives null when no category is set, and a one-element list
		// otherwise. The tree listener likewise reads back only the first selected item.
		List<SkuCategory> categories = new ArrayList<SkuCategory>();
		if (_filter.categoryUid != null) {
			categories.add(SfaApp.getInstance().getDao(SkuCategory.class).load(_filter.categoryUid));
		} else {
			categories = null;
		}
		spCategory.setSelected(categories);

		List<SkuBrand> brands = new ArrayList<SkuBrand>();
		if (_filter.brandUid != null) {
			brands.add(SfaApp.getInstance().getDao(SkuBrand.class).load(_filter.brandUid));
		} else {
			brands = null;
		}
		spBrand.setSelected(brands);

		List<SkuHierarchyLevel> levels = new ArrayList<SkuHierarchyLevel>();
		if (_filter.hierarchyLevelId != null) {
			levels.add(SfaApp.getInstance().getDao(SkuHierarchyLevel.class).load(_filter.hierarchyLevelId));
		} else {
			levels = null;
		}

		// The related SKU's name is shown in a panel whose clear button drops the criterion.
		// Without an id, the panel and its label stay hidden.
		if (_filter.relatedWithSkuUid != null) {
			Sku relatedSku = getDao(Sku.class).load(_filter.relatedWithSkuUid);
			relatedWith.setText(relatedSku.getName());
			pnlRelatedWith.setVisibility(View.VISIBLE);
			lblRelatedWith.setVisibility(View.VISIBLE);
		} else {
			pnlRelatedWith.setVisibility(View.GONE);
			lblRelatedWith.setVisibility(View.GONE);
		}

		if (_filter.substitutedForSkuId != null) {
			Sku relatedSku = getDao(Sku.class).load(_filter.substitutedForSkuId);
			substitutedFor.setText(relatedSku.getName());
			pnlSubstitutedFor.setVisibility(View.VISIBLE);
			lblSubstitutedFor.setVisibility(View.VISIBLE);
		} else {
			pnlSubstitutedFor.setVisibility(View.GONE);
			lblSubstitutedFor.setVisibility(View.GONE);
		}

		// The levels list was built above as null or a single-element list, just like categories
		// and brands.
		spLevel.setSelected(levels);

		// A null field selects the "all" button, because loadRadioButtons attaches null to it.
		rgIsInserted.setSelectedValue(_filter.included);
		rgImportant.setSelectedValue(_filter.isImportant);
		rgOnSale.setSelectedValue(_filter.isOnSale);
		rgInAction.setSelectedValue(_filter.isInAction);
		rgOnStock.setSelectedValue(_filter.isInStock);

		// This works the same way as the catalogue selection: load the range by id, then select
		// its adapter position, or position 0 when unset.
		if (_filter.basicUnitPriceRangeId != null) {
			spBasicUnitPriceRange.setSelection(_basicUnitPriceRangeAdapter.getPosition(getDao(NumericRange.class).load(_filter.basicUnitPriceRangeId)));
		} else {
			spBasicUnitPriceRange.setSelection(0);
		}
		rgSortingMode.setSelectedValue(_filter.sortingMode);

		// The stored tag ids are turned back into EntityTag entities so the multi-spinner can mark
		// them as selected.
		CommonListAdapterUtils.updateSelectedItems(spEntityTag, CommonListAdapterUtils.getEntityFromIds(_filter.entityTagIds, SfaApp.getInstance().getDao(EntityTag.class)));

		// Filtering is allowed again here. No filter call is made for the values just set, since
		// they came from the filter itself.
		_preventFiltering = false;
	}

	protected void onFilterChanged() {
		// The host activity must implement IMasterContainer, or this cast throws. The call is
		// skipped while the fragment is detached or while updateControls is running.
		if (!_preventFiltering && getActivity() != null)
			((IMasterContainer) getActivity()).filter(_filter);
	}

	private void loadCatalogues() {
		// The catalogue choices are the catalogues of the customer of the activity named by
		// _activityId.
		ActivitySfa activity = SfaApp.getInstance().getDao(ActivitySfa.class).load(_activityId);

		List<SkuCatalogue> catalogueList = activity.getCustomer().getSkuCatalogues();
		// The leading null entry represents "no catalogue". The formatter is given the
		// filter_nothing string for it, and it sits at position 0, which updateControls selects
		// when catalogueUid is null.
		catalogueList.add(0, null);

		_catalogueAdapter = Utils.createSimpleEntityAdapter(getActivity(), catalogueList, new DefaultNameFormatter(R.string.filter_nothing));
		spCatalogue.setAdapter(_catalogueAdapter);
	}

	private void loadDistributorCatalogues() {
		List<SkuCatalogue> catalogueList = new ArrayList<SkuCatalogue>();

		// Without a distributor, the list holds only the leading null entry, so the spinner offers
		// just "nothing".
		if (_filter.distributorId != null) {
			SkuCatalogueFilter catalogueFilter = new SkuCatalogueFilter();
			catalogueFilter.state = EntityState.Active;
			catalogueFilter.distributorId = _filter.distributorId;
			catalogueFilter.types = new ArrayList<SkuCatalogueType>();
			// Only active catalogues of these three types for the filter's distributor are
			// queried.
			catalogueFilter.types.add(SkuCatalogueType.PRICE_LIST);
			catalogueFilter.types.add(SkuCatalogueType.MANDATORY_LISTING);
			catalogueFilter.types.add(SkuCatalogueType.RECOMMENDED_LISTING);

			for (SkuCatalogue catalogue : SfaApp.getInstance().getDao(SkuCatalogue.class).getByFilter(catalogueFilter)) {
				// A catalogue is skipped when it is not valid today. For example, a validFrom of
				// tomorrow compares above today, and a validTo of yesterday compares below it; a
				// null bound leaves that side open.
				if ((catalogue.getValidFrom() != null && catalogue.getValidFrom().compareTo(SfaDate.getToday()) > 0) || (catalogue.getValidTo() != null && catalogue.getValidTo().compareTo(SfaDate.getToday()) < 0))
					continue;

				catalogueList.add(catalogue);
			}
		}
		catalogueList.add(0, null);

		_distributorCatalogueAdapter = Utils.createSimpleEntityAdapter(getActivity(), catalogueList, new DefaultNameFormatter(R.string.filter_nothing));
		spDistributorCatalogue.setAdapter(_distributorCatalogueAdapter);
	}

	private void loadCategories() {
		SkuCategoryFilter categoryFilter = new SkuCategoryFilter();
		categoryFilter.state = EntityState.Active;
		// Categories are limited to active, order-enabled ones, excluding the competition SKU
		// type, and sorted by name.
		categoryFilter.exceptTypeId = SkuType.CompetitionTypeUid;
		categoryFilter.isForOrder = true;
		categoryFilter.sorting = SkuCategoryFilter.getSortByName();

		List<SkuCategory> categoryList = SfaApp.getInstance().getDao(SkuCategory.class).getByFilter(categoryFilter);

		// Registering this fragment as listener routes tree selections to
		// onItemsSelectedByTreeView, which tells the three tree spinners apart by view id.
		spCategory.setItemsAtOnce(categoryList);
		spCategory.setListener(this);
		spCategory.setDefaultText(getString(R.string.filter_all));
	}

	private void loadBrands() {

		SkuBrandFilter brandFilter = new SkuBrandFilter();
		brandFilter.state = EntityState.Active;
		brandFilter.sorting = SkuBrandFilter.getSortByName();

		List<SkuBrand> brandList = SfaApp.getInstance().getDao(SkuBrand.class).getByFilter(brandFilter);

		spBrand.setItemsAtOnce(brandList);
		spBrand.setListener(this);
		spBrand.setDefaultText(getString(R.string.filter_all));
	}

	private void loadLevels() {
		SkuHierarchyLevelFilter levelFilter = new SkuHierarchyLevelFilter();
		levelFilter.state = EntityState.Active;
		levelFilter.sorting = SkuHierarchyLevelFilter.getSortByName();

		List<SkuHierarchyLevel> levelList = SfaApp.getInstance().getDao(SkuHierarchyLevel.class).getByFilter(levelFilter);

		spLevel.setItemsAtOnce(levelList);
		spLevel.setListener(this);
		spLevel.setDefaultText(getString(R.string.filter_all));
	}

	private void loadEntityTags() {
		// This fragment is passed as the MultiSpinner listener, so tag changes arrive in
		// onItemsSelected.
		CommonListAdapterUtils.loadEntityTags(getActivity(), CatalogContainer.EntityTagTypes.PRODUCT, spEntityTag, this);
	}

	@Override
	public void onItemsSelected(boolean[] selected, int id) {
		// The id check ties the callback to the entity tag spinner. After converting the selection
		// to ids, the filter is sent again.
		if (id == spEntityTag.getId()) {
			_filter.entityTagIds = CommonListAdapterUtils.getIdsFromEntity(spEntityTag.getSelected(), true);
			onFilterChanged();
		}
	}

	private void loadRadioButtons(SfaRadioButtonGroup group, ViewGroup parent) {
		List<SfaRadioButton> sfaRadioButtonList = new ArrayList<SfaRadioButtonGroup.SfaRadioButton>();
		sfaRadioButtonList.add(new SfaRadioButton(true, getString(R.string.products_filter_yes)));
		sfaRadioButtonList.add(new SfaRadioButton(null, getString(R.string.products_filter_all)));
		sfaRadioButtonList.add(new SfaRadioButton(false, getString(R.string.products_filter_no)));
		// The group starts with no selected value. updateControls later selects the one matching
		// the filter field.
		group.loadRadioButtons(getActivity(), sfaRadioButtonList, null, parent);
	}

	private void loadBasicUnitPriceRanges() {
		// The list is a null entry followed by the price ranges from
		// NumericRangeOfSkuPricePerBasicUnit. The null entry is labelled with filter_all and means
		// no price restriction.
		_basicUnitPriceRangeAdapter = Utils.createSimpleEntityAdapter(getActivity(), new ListOf(new Joined(null, new NumericRangeOfSkuPricePerBasicUnit())),
				new DefaultNameFormatter(R.string.filter_all));
		spBasicUnitPriceRange.setAdapter(_basicUnitPriceRangeAdapter);
	}

	private void loadSortingModes(ViewGroup parent) {
		// The old buttons are removed first, so the repeated calls from the catalogue listeners do
		// not stack duplicate buttons.
		rgSortingMode.removeAllViews();
		List<SfaRadioButton> sfaRadioButtonList = new ArrayList<SfaRadioButtonGroup.SfaRadioButton>();

		for (SkuSortingMode item : SkuSortingMode.values()) {
			// A sort by distributor position needs a distributor catalogue and a sort by customer
			// position needs a customer catalogue; without one, the mode is left out of the list
			// and, if it was the selected mode, replaced by POSITION so the group never shows a
			// value it does not offer. Without a filter yet, every mode is offered.
			if (item.equals(SkuSortingMode.DISTRIBUTOR_POSITION) && _filter != null && _filter.distributorCatalogueId == null) {
				if (_filter.sortingMode.equals(SkuSortingMode.DISTRIBUTOR_POSITION)) {
					_filter.sortingMode = SkuSortingMode.POSITION;
				}
			} else if (item.equals(SkuSortingMode.CUSTOMER_POSITION) && _filter != null && _filter.catalogueUid == null) {
				if (_filter.sortingMode.equals(SkuSortingMode.CUSTOMER_POSITION)) {
					_filter.sortingMode = SkuSortingMode.POSITION;
				}
			} else {
				String value = item.getShortName(getActivity());
				sfaRadioButtonList.add(new SfaRadioButton(item, value));
			}
		}

		// Without a filter nothing is preselected. Otherwise the current mode is selected, which
		// the loop above may have just switched to POSITION.
		rgSortingMode.loadRadioButtons(getActivity(), sfaRadioButtonList, _filter == null ? null : _filter.sortingMode, parent);
	}

	@Override
	public void onItemsSelectedByTreeView(Set<UUID> entities, int id) {
		// Each tree spinner keeps at most one selection here: the first selected item's id is
		// stored, and a null list clears the criterion. The three id checks are independent, so
		// the matching spinner updates its own field.
		if (id == spLevel.getId()) {
			List<SkuHierarchyLevel> selected = spLevel.getSelected();
			if (selected != null) {
				_filter.hierarchyLevelId = selected.get(0).getId();
			} else {
				_filter.hierarchyLevelId = null;
			}
			onFilterChanged();
		}
		// This follows the same rule for categories: the first selected category is used, and null
		// clears categoryUid.
		if (id == spCategory.getId()) {
			List<SkuCategory> selected = spCategory.getSelected();
			if (selected != null) {
				_filter.categoryUid = selected.get(0).getId();
			} else {
				_filter.categoryUid = null;
			}
			onFilterChanged();
		}
		// This follows the same rule for brands: the first selected brand is used, and null clears
		// brandUid.
		if (id == spBrand.getId()) {
			List<SkuBrand> selected = spBrand.getSelected();
			if (selected != null) {
				_filter.brandUid = selected.get(0).getId();
			} else {
				_filter.brandUid = null;
			}
			onFilterChanged();
		}
	}
}
