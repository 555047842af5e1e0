/*
 * Master list of SKUs inside a master/detail container, with filtering, an overview screen and a
 * restorable selection. onCreateView picks one of three row layouts from the org-unit settings,
 * restores the filter state from the saved bundle and starts loading through readData. readData
 * restarts loader 1 with the current SkuFilter, and onLoadFinished pushes the result into the list
 * adapter. Filter changes arrive through filter and resetFilter or the clear-filter menu item, and
 * all of them lead to readData plus a menu refresh. Clicking a row stores its id and passes it to
 * the enclosing IMasterContainer, which is the parent fragment when there is one and otherwise the
 * activity.
 */
package cz.solmetro.sfa.ui.products;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.collections.CollectionBase;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.controls.adapter.EnhancedListAdapter;
import cz.solmetro.amber.ui.base.controls.adapter.SimpleAdapter;
import cz.solmetro.amber.ui.base.controls.list.DefaultActionBarPreparedListItemControl;
import cz.solmetro.amber.ui.base.controls.list.DetailsListItemControl;
import cz.solmetro.amber.ui.base.controls.list.EntityStateAsBarListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoRowListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemControl;
import cz.solmetro.amber.ui.base.controls.text.Money;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.common.SfaPreferences;
import cz.solmetro.sfa.data.SkuListItem;
import cz.solmetro.sfa.entities.OrgUnitSettings;
import cz.solmetro.sfa.entities.SkuType;
import cz.solmetro.sfa.filters.SkuFilter;
import cz.solmetro.sfa.filters.SkuHierarchyLevelFilter;
import cz.solmetro.sfa.ui.DetailFragmentProvider;
import cz.solmetro.sfa.ui.IMasterContainer;
import cz.solmetro.sfa.ui.IMasterFragment;
import cz.solmetro.sfa.ui.SectionListLoader;

import java.util.UUID;

public class ProductsSectionFragment extends FragmentBase implements IMasterFragment, IProductFilterListener, LoaderManager.LoaderCallbacks<EntityResult<CollectionBase<SkuListItem>>> {

	public static final int MENU_ID = 2;

	@Override
	public String getMenuId() {
		// The numeric MENU_ID is exposed as its decimal string, so this returns "2".
		return Integer.toString(MENU_ID);
	}

	@Override
	public String getTitle() {
		return SfaApp.getContext().getString(R.string.skus);
	}

	private static final String STATE_ACTIVATED_POSITION = "activated_position";
	private static final String FILTER = "filter";
	private static final String FILTER_DATA = "filter_data";

	private ListView listview;

	@Override
	public DetailFragmentProvider getDetailProvider() {
		return detailProvider;
	}
	/**
	 * The current activated item position.
	 */
	private int mActivatedPosition = android.widget.AdapterView.INVALID_POSITION;

	/**
	 * Becomes true after filterList and false after removeFilteringFromList; it is saved and
	 * restored under the FILTER key.
	 */
	private boolean _filtering;
	/**
	 * Stays null until getFilter or createFilter builds the default filter, or until it is
	 * restored from the saved bundle.
	 */
	private SkuFilter _filterData;
	
	/**
	 * Id of the last clicked row. It stays null until a click, and loadSelectedContent passes it
	 * on even when it is null.
	 */
	private UUID selectedItemId = null;
	private ProductsDetailFragmentProvider detailProvider = new ProductsDetailFragmentProvider();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, the menu callbacks below are not invoked for this fragment.
		setHasOptionsMenu(true);

		SkuHierarchyLevelFilter sku = new SkuHierarchyLevelFilter();
		sku.state = EntityState.Active;
		sku.ParentIsNull = true;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.products_section_fragment,
				container, false);

		this.listview = ((ListView) rootView.findViewById(R.id.listview));
        this.listview.setDrawSelectorOnTop(true);
        
		// When the view is created, this reports the current selection to the container; on first
		// creation that selection is null.
		loadSelectedContent();

		// NOSTATUS_NOPRICE rows show no state bar and no price. NOBRAND rows show the price and
		// the category but no brand. Any other value, including null (equals is called on the
		// constant), falls to the full layout.
		SkuListItemLayout layout = OrgUnitSettings
                .getSkuListItemLayout();

    	if (SkuListItemLayout.NOSTATUS_NOPRICE.equals(layout)) {

    			 // The controls wrap one another from the outside in: the standard row, then the
    			 // preview image keyed by blob id, then the action bar control, then the detail
    			 // lines for name, code, and category with brand.
    			 listview.setAdapter(new SimpleAdapter<SkuListItem>(
                     new StandardListItemControl<SkuListItem>(
                             this::getContext,
                             new SkuPreviewListItemControl<>(
                                 this::getContext,
                                 new DefaultActionBarPreparedListItemControl<>(
                                     new DetailsListItemControl<SkuListItem>(
                                         new ProductNameListItemControl<>(SkuListItem::getName),
                                         new InfoTextListItemControl<>(SkuListItem::getCode),
                                         new InfoRowListItemControl<>(SkuListItem::getCategory, SkuListItem::getBrand)
                                     )
                                 ),
                             		SkuListItem::getBlobId
                             	)
                         )
                 ));

    	}
    	else if (SkuListItemLayout.NOBRAND.equals(layout)) {

   			 // Same chain, but the state bar is colored by category color, the code line carries
   			 // the price through Money, and the third line holds the category alone.
   			 listview.setAdapter(new SimpleAdapter<SkuListItem>(
                     new StandardListItemControl<SkuListItem>(
                             this::getContext,
                             new SkuPreviewListItemControl<>(
                                 this::getContext,
                                 new EntityStateAsBarListItemControl<>(
                                     new DetailsListItemControl<SkuListItem>(
                                         new ProductNameListItemControl<>(SkuListItem::getName),
                                         new InfoRowListItemControl<>(SkuListItem::getCode, new Money<>(SkuListItem::getPrice)),
                                         new InfoTextListItemControl<>(SkuListItem::getCategory)
                                     ),
                                     SkuListItem::getCategoryColor
                                 ),                                     
                             		SkuListItem::getBlobId
                             	)
                         )
                 ));

    	}
    	else {
   			 listview.setAdapter(new SimpleAdapter<SkuListItem>(
                     new StandardListItemControl<SkuListItem>(
                                 this::getContext,
                                 new SkuPreviewListItemControl<>(
                                     this::getContext,
                                     new EntityStateAsBarListItemControl<>(
                                         new DetailsListItemControl<SkuListItem>(
                                             new ProductNameListItemControl<>(SkuListItem::getName),
                                             new InfoRowListItemControl<>(SkuListItem::getCode, new Money<>(SkuListItem::getPrice)),
                                             new InfoRowListItemControl<>(SkuListItem::getCategory, SkuListItem::getBrand)
                                         ), SkuListItem::getCategoryColor
                                     ),
                                     SkuListItem::getBlobId
                                 )
                         )
                 ));

    	}
    	
		// The filter is restored before readData further down, so the first load uses the saved
		// filter rather than a new default.
		if(savedInstanceState != null && savedInstanceState.containsKey(FILTER_DATA))
			_filterData = (SkuFilter)savedInstanceState.getSerializable(FILTER_DATA);

		if(savedInstanceState != null && savedInstanceState.containsKey(FILTER))
			_filtering = savedInstanceState.getBoolean(FILTER);
		else
			_filtering=false;
		
		// The id is taken from the adapter's item at the clicked position and stored before
		// loadSelectedContent, so the container receives the new selection.
		this.listview.setOnItemClickListener((parent, view, position, id) -> {
         		selectedItemId = ((SkuListItem)listview.getAdapter().getItem(position)).getId();
         		loadSelectedContent();
        });

        // Runs on every view creation, so a recreated view reloads using the filter restored
        // above.
        readData();
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Restore the previously serialized activated item position.
		if (savedInstanceState != null
				&& savedInstanceState
						.containsKey(STATE_ACTIVATED_POSITION)) {
			setActivatedPosition(savedInstanceState
					.getInt(STATE_ACTIVATED_POSITION));
		}
		
		 // In single choice mode, a touched row stays marked as activated.
		 this.setActivateOnItemClick(true);
		 
		
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInfalter) {
		menuInfalter.inflate(R.menu.product_bar_inline, menu);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The clear item is visible only while isFilterActive is true; filterList and
		// removeFilteringFromList call invalidateOptionsMenu so this method is run again.
		menu.findItem(R.id.menu_item_clear_filter).setVisible(
				isFilterActive());
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

		case R.id.menu_item_clear_filter:
			removeFilteringFromList();
			return true;
		// The overview gets the current _filterData and replaces the contents of master_container.
		// It is pushed on the back stack under "products_overview", so Back returns to this list.
		case R.id.menu_item_show_overview:
			// this is hack! Surreal!
			Fragment overview = detailProvider.getOverview().getFragment();
			((ProductsOverviewFragment)overview).setFilter(_filterData);
			
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.master_container, overview);
			ft.addToBackStack("products_overview");
			ft.commit();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public void setActivateOnItemClick(boolean activateOnItemClick) {
		// When setting CHOICE_MODE_SINGLE, ListView will automatically
		// give items the 'activated' state when touched.
		listview.setChoiceMode(activateOnItemClick ? ListView.CHOICE_MODE_SINGLE
				: ListView.CHOICE_MODE_NONE);
	}

	public void setActivatedPosition(int position) {
		// For INVALID_POSITION this unchecks the previously activated row rather than the invalid
		// index; in both cases the field then records the new position.
		if (position == ListView.INVALID_POSITION) {
			listview.setItemChecked(mActivatedPosition,
					false);
		} else {
			listview.setItemChecked(position, true);
		}

		mActivatedPosition = position;
	}

	public void filterList(SkuFilter filter) {
		// The filter is stored before readData so that the loader arguments carry it.
		this._filterData= filter;
    	readData();
		_filtering = true;
		getActivity().invalidateOptionsMenu();
	}

	public void removeFilteringFromList() {
		// The filter is replaced with the default active, sale-type filter rather than set to
		// null.
		createFilter();
    	readData();
		_filtering = false;
		getActivity().invalidateOptionsMenu();
	}

	@Override
	public void onFragmentSelected() {

	}

	private void loadSelectedContent() {
		// onItemSelected fires only when the container's loaded section is this fragment, so an
		// instance that is not the loaded section does not drive the detail pane.
		if (((IMasterContainer) (getParentFragment() == null ? getActivity() : getParentFragment())).getLoadedSection() == this)
			((IMasterContainer) (getParentFragment() == null ? getActivity() : getParentFragment())).onItemSelected(selectedItemId);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The position is written only when it is valid, which matches the containsKey check in
		// onViewCreated.
		if (mActivatedPosition != ListView.INVALID_POSITION) {
			// Serialize and persist the activated item position.
			outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
		}
		// getFilter builds the default filter when none exists, so FILTER_DATA is always written.
		outState.putSerializable(FILTER_DATA, this.getFilter());
		outState.putBoolean(FILTER, this._filtering);
	}

	public SkuFilter getFilter(){
		if (_filterData == null)
			createFilter();
		
		return _filterData;
		
	}

	private void readData() {
		// initLoader on its own would reuse an existing loader 1 and ignore the new bundle.
		// Destroying it first makes the new filter take effect.
		getLoaderManager().destroyLoader(1);
        Bundle args = new Bundle();
        args.putSerializable(FILTER_DATA, getFilter());
        getLoaderManager().initLoader(1, args, this);
	}

	@Override
	public Loader<EntityResult<CollectionBase<SkuListItem>>> onCreateLoader(int id, Bundle args) {
        // ClauseProvider turns the SkuFilter into select clauses, and CursorConvertor maps each
        // row to a SkuListItem.
        SkuListItem.ClauseProvider clauser = new SkuListItem.ClauseProvider();

        // Loads the list items matching the filter passed in the arguments
        return new SectionListLoader<SkuListItem>(getActivity(),
        		clauser.getSelectClauses( (SkuFilter)args.getSerializable(FILTER_DATA)),
                null, new SkuListItem.CursorConvertor());
	}

	/**
	 * The adapter set in onCreateView is cast to EnhancedListAdapter and replaced with the loaded
	 * collection.
	 */
	@Override
	public void onLoadFinished(Loader<EntityResult<CollectionBase<SkuListItem>>> loader, EntityResult<CollectionBase<SkuListItem>> data) {
		((EnhancedListAdapter<SkuListItem>)listview.getAdapter()).setItems(data.getEntity());
	}

	@Override
	public void onLoaderReset(Loader<EntityResult<CollectionBase<SkuListItem>>> loader) {
	}

	@Override
	public void filter(Object filter) {
		listview.setItemChecked(AdapterView.INVALID_POSITION, true);
		filterList((SkuFilter)filter);

	}

	@Override
	public void resetFilter() {
		listview.setItemChecked(AdapterView.INVALID_POSITION, true);
		removeFilteringFromList();
	}

	@Override
	public boolean isFilterActive() {
		// The filter counts as active when name, nameLike or the hierarchy level is set, or when
		// it is not the active sale-type combination. Within that combination, any of brand,
		// category, code, tags, codeLike, isOnSale, top catalogue, or a sorting mode other than
		// the preference default also makes it active. Example: a fresh createFilter result with
		// the default sorting returns false, and setting categoryUid makes it return true. If
		// createFilter found no sale type, typeUid stays null and even the default filter counts
		// as active.
		SkuFilter _filterData = getFilter();
		if (!TextUtils.isEmpty(_filterData.name))
			return true;
		if (!TextUtils.isEmpty(_filterData.nameLike))
			return true;
		if (_filterData.hierarchyLevelId != null)
			return true;
		if (_filterData.typeUid != null
				&& _filterData.typeUid.equals(SkuType.SaleTypeUid)
				&& _filterData.state != null
				&& _filterData.state.equals(EntityState.Active)) {
			if (_filterData.brandUid != null)
				return true;
			if (_filterData.categoryUid != null)
				return true;
			if (_filterData.code != null)
				return true;
			if (_filterData.entityTagIds != null
					&& _filterData.entityTagIds.size() > 0)
				return true;
			if (_filterData.codeLike != null)
				return true;
			if (_filterData.isOnSale != null)
				return true;
			if (_filterData.topCatalogueId != null)
				return true;
			if (_filterData.sortingMode != SfaPreferences
					.getDefaultSkuSorting()) {
				return true;
			}

		} else {
			return true;
		}

		return false;
		
	}

	@Override
	public void onTenantChanged() {
		// resetFilter reloads the list with the default filter, and then the container is told
		// that nothing is selected.
		resetFilter();
        listview.setItemChecked(AdapterView.INVALID_POSITION, true);
        ((IMasterContainer) (getParentFragment() == null ? getActivity() : getParentFragment())).onItemSelected(null);
	}

	private void createFilter() {
		// The default filter is active state plus the sale type's id when that type loads. Every
		// other field keeps the SkuFilter defaults.
		this._filterData = new SkuFilter();
		this._filterData.state = EntityState.Active;
		SkuType type = SfaApp.getInstance().getDao(
				SkuType.class).load(SkuType.SaleTypeUid);
		if (type != null)
			this._filterData.typeUid = type.getId();

	}

	@Override
	public void refreshItem(UUID entityId) {
	}

}
