/*
 * Lists the items held in the current user's personal SKU store, lets the user filter them and
 * opens store-movement screens from the options menu. Items are loaded through LoaderManager with
 * the current SkuStoreItemFilter, and the results are pushed into a SkuStoreItemListAdapter. The
 * user's store is looked up lazily by getDefaultFilter and cached in _store. readData does nothing
 * until that lookup has run, so onCreateView builds the default filter before its first load. A
 * tapped item's id goes to the host IMasterContainer, but only while this fragment is its loaded
 * section.
 */
package cz.solmetro.sfa.ui.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.config.SfaConfig;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.SkuMovementReason;
import cz.solmetro.sfa.entities.SkuStore;
import cz.solmetro.sfa.entities.SkuStoreItem;
import cz.solmetro.sfa.filters.SkuHierarchyLevelFilter;
import cz.solmetro.sfa.filters.SkuMovementReasonFilter;
import cz.solmetro.sfa.filters.SkuStoreItemFilter;
import cz.solmetro.sfa.ui.DetailFragmentProvider;
import cz.solmetro.sfa.ui.IMasterContainer;
import cz.solmetro.sfa.ui.IMasterFragment;
import cz.solmetro.sfa.ui.MainActivity;
import cz.solmetro.sfa.ui.MasterActivity;
import cz.solmetro.sfa.ui.storeactivity.ItemForMovevementSelectionActivity;
import cz.solmetro.sfa.ui.vanselling.store.MaterialLoadingSelectionActivity;
import cz.solmetro.sfa.ui.vanselling.store.MaterialPickingActivity;

import java.util.List;
import java.util.UUID;

/**
 * The host activity must implement IMasterContainer, because loadSelectedContent casts
 * getActivity() to it without checking.
 */
public class PersonalStoreSectionFragment extends FragmentBase implements IMasterFragment, LoaderManager.LoaderCallbacks<List<SkuStoreItem>> {
	public static final int MENU_ID = 9;
	public static final int ACTION_SETTINGS = 99;
	
	public static final int ACTION_SETTINGS_DYNAMIC = 119;
	public static final int EMCO_ACTION_SETTINGS_DYNAMIC = 200;
	/**
	 * Request code for the material-loading screen; onActivityResult uses it to decide whether to
	 * broadcast a sync request.
	 */
	public static final int EXTRA_MATERIAL_LOADING = 10;
	
	/**
	 * Used both as the Intent extra key for the filter passed to and from
	 * PersonalStoreFilterActivity and as the saved-state key for the _filter flag.
	 */
	public static final String FILTER = "cz.solmetro.sfa.ui.PersonalStoreSectionFragment.storefilter";
	private static final String FILTER_DATA = "filter_data";
	private static final int ACTIVITY_REQUEST_CODE_FILTER = 1;
	
	/**
	 * True after filterList applies a user filter, false after a reset; it is saved and restored
	 * with the instance state.
	 */
	private boolean _filter;
	/**
	 * The filter passed to every load; its default is built by getDefaultFilter.
	 */
	private SkuStoreItemFilter _filterData;
	
	private static final String STATE_ACTIVATED_POSITION = "activated_position";

	/**
	 * Checked list row, or INVALID_POSITION when no row is checked; it is saved only when a row is
	 * checked.
	 */
	private int mActivatedPosition = ListView.INVALID_POSITION;
	ListView listview;
	private UUID selectedItemId = null;
	private PersonalStoreDetailFragmentProvider detailProvider = new PersonalStoreDetailFragmentProvider();
	/**
	 * The current user's store, resolved on first use by getDefaultFilter and cleared when the
	 * tenant changes.
	 */
	private SkuStore _store = null;
	
	public PersonalStoreSectionFragment() { }

	@Override
	public String getMenuId() {
		return Integer.toString(MENU_ID);
	}
	
	@Override
	public String getTitle() {
		return SfaApp.getContext().getString(R.string.sku_store);
	}
	
	@Override
	public DetailFragmentProvider getDetailProvider() {
		return detailProvider;
	}
	
	/**
	 * Remembers the id so that later loadSelectedContent calls can resend it to the host.
	 */
	public void onProductsListItemSelected(UUID id) {
		this.selectedItemId = id;
		loadSelectedContent();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		
		SkuHierarchyLevelFilter cFilter = new SkuHierarchyLevelFilter();
		cFilter.state = EntityState.Active;        
		cFilter.ParentIsNull = true;		

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.store_section_fragment, container, false);
		listview = (ListView)view.findViewById(R.id.listview);
		
		// Runs before the adapter is set; it only forwards selectedItemId to the host, which is
		// still null on a fresh instance.
		loadSelectedContent();
        
		SkuStoreItemListAdapter adapter = new SkuStoreItemListAdapter(getActivity());
        listview.setAdapter(adapter);
        
        // A restored filter is kept, but getDefaultFilter is still called for its side effect of
        // resolving _store, without which readData would return without loading.
        if (savedInstanceState != null && savedInstanceState.containsKey(FILTER_DATA)) {
        	_filterData = (SkuStoreItemFilter) savedInstanceState.getSerializable(FILTER_DATA);
        	getDefaultFilter();
        } else {
        	_filterData = getDefaultFilter();
        }
        
        if (savedInstanceState != null && savedInstanceState.containsKey(PersonalStoreSectionFragment.FILTER)) {
        	_filter = savedInstanceState.getBoolean(FILTER);
        } else {
        	_filter = false;
        }
        
        // The adapter is looked up at click time, not captured here, because onActivityResult
        // replaces it.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				SkuStoreItem item = ((SkuStoreItemListAdapter)listview.getAdapter()).getItem(position);
				onProductsListItemSelected(item.getId());
			}
		});
		
		readData();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (savedInstanceState != null
				&& savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
			setActivatedPosition(savedInstanceState
					.getInt(STATE_ACTIVATED_POSITION));
		}
		setActivateOnItemClick(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.store_bar, menu);
				
		MenuItem item = menu.add(Menu.NONE, 103, 102, R.string.material_picking);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		item.setIcon(R.drawable.ic_material_picking_white);
		List<SkuMovementReason> reasons = getPersonalStoreMovenentsReasons();
		int i = 1;
		for (SkuMovementReason reason : reasons) {
			// The first reason gets id 122 (119+1+2) and menu order 121; onOptionsItemSelected
			// subtracts 122 to find the reason's list index.
			item = menu.add(Menu.NONE, ACTION_SETTINGS_DYNAMIC+i+2, ACTION_SETTINGS_DYNAMIC+i+1, reason.getName());
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			i++;
		}		
		
		List<SkuMovementReason> reasonsEmco = getEmcoMaterialLoadingMovenentsReasons();
		int j = 1;
		for (SkuMovementReason reason : reasonsEmco) {
			// The first reason gets id 203 (200+1+2); onOptionsItemSelected maps it back to index
			// 0 by subtracting 203.
			item = menu.add(Menu.NONE, EMCO_ACTION_SETTINGS_DYNAMIC+j+2, EMCO_ACTION_SETTINGS_DYNAMIC+j+1, reason.getName());
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			j++;
		}		
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		
	}
	
	/**
	 * Runs two queries: active reasons that move stock from the personal store to the central
	 * store, then the same filter with TargetStoreTypeNull set. The second result is appended, so
	 * the menu lists the central-target reasons first.
	 */
	private List<SkuMovementReason> getPersonalStoreMovenentsReasons() {
		SkuMovementReasonFilter filter = new SkuMovementReasonFilter();
		
		filter.state = EntityState.Active;
		filter.SourceStoreTypeId = CatalogContainer.SkuStoreTypes.PERSONAL;
		filter.TargetStoreTypeId = CatalogContainer.SkuStoreTypes.CENTRAL;
		
		List<SkuMovementReason> reasons  = SfaApp.getInstance().getDao(SkuMovementReason.class).getByFilter(filter);
		
		filter.TargetStoreTypeNull = true;
		reasons.addAll(SfaApp.getInstance().getDao(SkuMovementReason.class).getByFilter(filter));
		
		return reasons;
	}
	
	/**
	 * Returns active, manual, non-canceling reasons with no source store and the personal store as
	 * target, sorted by name descending.
	 */
	private List<SkuMovementReason> getEmcoMaterialLoadingMovenentsReasons() {
		SkuMovementReasonFilter filter = new SkuMovementReasonFilter();
		
		filter.state = EntityState.Active;
		filter.SourceStoreTypeNull = true;
		filter.IsForManualUsage = true;
		filter.TargetStoreTypeId = CatalogContainer.SkuStoreTypes.PERSONAL;
		filter.IsCanceling = false;
		filter.sorting = SkuMovementReasonFilter.getSortByNameDesc();
		
		List<SkuMovementReason> reasons  = SfaApp.getInstance().getDao(SkuMovementReason.class).getByFilter(filter);
		
		return reasons;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		if (item.getItemId() == 102) {
			intent = new Intent(getActivity(), MaterialLoadingSelectionActivity.class);
			getActivity().startActivityForResult(intent, EXTRA_MATERIAL_LOADING);
			return true;
		} else 	if (item.getItemId() == 103) {
			intent = new Intent(getActivity(), MaterialPickingActivity.class);
			getActivity().startActivityForResult(intent, 5);
			return true;
		} else if (item.getItemId() > 120+1 && item.getItemId() < ACTION_SETTINGS_DYNAMIC+22) {
			
			// The reasons are queried again, so the index below is correct only if the list
			// matches the one used when the menu was built.
			List<SkuMovementReason> reasons = getPersonalStoreMovenentsReasons();
						
			// An id is accepted only if its index exists, e.g. with 3 reasons ids 122 to 124 pass,
			// because 124 <= 120+3+1.
			if (item.getItemId() <= 120+reasons.size()+1)
			{
				intent = new Intent(getActivity(), ItemForMovevementSelectionActivity.class);
				// Example: id 123 gives index 123-1-119-2 = 1, the second reason.
				intent.putExtra("cz.solmetro.sfademo.ui.storeactivity.ItemForMovevementSelectionActivity.ReasonUid", reasons.get(item.getItemId()-1- ACTION_SETTINGS_DYNAMIC-2).getId().toString());
				getActivity().startActivityForResult(intent, 5);
				return true;		
			}
		} else if (item.getItemId() > 201+1 && item.getItemId() < EMCO_ACTION_SETTINGS_DYNAMIC+32) {
			List<SkuMovementReason> reasonsEMCO = getEmcoMaterialLoadingMovenentsReasons();
			
			// Example: with 2 EMCO reasons, ids 203 and 204 pass the check, and 204 maps to index
			// 204-1-200-2 = 1.
			if (item.getItemId() <= 201+reasonsEMCO.size()+1)
			{
				intent = new Intent(getActivity(), MaterialLoadingSelectionActivity.class);
				intent.putExtra("cz.solmetro.sfa.ui.storeactivity.MaterialLoadingSelectionActivity.Emco_SkuMovementReason", reasonsEMCO.get(item.getItemId()-1- EMCO_ACTION_SETTINGS_DYNAMIC-2).getId().toString());
				getActivity().startActivityForResult(intent, 5);
				return true;		
			}
		} else if (item.getItemId() == R.id.menu_item_clear_filter) {
			removeFilteringFromList();
			return true;
		} else if (item.getItemId() == R.id.menu_item_show_overview) {
			// The overview fragment replaces the master pane and is put on the back stack, so Back
			// returns to this list.
			Fragment fragment = this.detailProvider.getOverview().getFragment();
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.master_container, fragment);
			transaction.addToBackStack("products_overview");
			transaction.commit();
			return true;
		} else if (item.getItemId() == R.id.menu_item_show_movements) {
			// Inside MainActivity the section is switched in place; inside a MasterActivity a new
			// MasterActivity opens on the movements section and the current one finishes.
			if (getActivity() instanceof MainActivity) {
				((MainActivity)getActivity()).onMenuItemSelected(String.valueOf(SkuMovementSectionFragment.MENU_ID));
			} else if (getActivity() instanceof MasterActivity) {
				Bundle args = new Bundle();
				args.putString("id", Integer.toString(SkuMovementSectionFragment.MENU_ID));
				
				Intent i = new Intent(getActivity(), MasterActivity.class);
				i.putExtras(args);
				
				startActivity(i);		
				
				getActivity().finish();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	public void setActivateOnItemClick(boolean activateOnItemClick) {
		listview.setChoiceMode(activateOnItemClick ? ListView.CHOICE_MODE_SINGLE
				: ListView.CHOICE_MODE_NONE);
	}

	/**
	 * Passing INVALID_POSITION unchecks the previously checked row; any other value checks that
	 * row. The value is stored for onSaveInstanceState in both cases.
	 */
	public void setActivatedPosition(int position) {
		if (position == ListView.INVALID_POSITION) {
			listview.setItemChecked(mActivatedPosition, false);
		} else {
			listview.setItemChecked(position, true);
		}

		mActivatedPosition = position;
	}
	
	/**
	 * _filter is set after readData and the menu is invalidated, so onCreateOptionsMenu rebuilds
	 * the menu, including the dynamic reason items.
	 */
	public void filterList(SkuStoreItemFilter filter){	
		_filterData=filter;
		readData();
		_filter=true;
		
		getActivity().invalidateOptionsMenu();
	}
	
	//Remove all filter and show default filter items/
	public void removeFilteringFromList(){
		_filterData = getDefaultFilter();
		readData();
		_filter=false;
		
		getActivity().invalidateOptionsMenu();
	}
	
	 /**
	  * Sends the id only when the host reports this fragment as its loaded section, so a hidden
	  * section never drives the detail pane.
	  */
	 private void loadSelectedContent() {
	        if (((IMasterContainer)getActivity()).getLoadedSection() == this) {
	            ((IMasterContainer) getActivity()).onItemSelected(this.selectedItemId);
	        }
	    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mActivatedPosition != ListView.INVALID_POSITION) {			
			outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
		}
		// The filter is always saved, even when it is the default, so onCreateView can restore it.
		outState.putSerializable(FILTER_DATA, _filterData);		
		outState.putBoolean(FILTER, _filter);
	}	
	
	@Override
	public void refreshItem(UUID id) {		
		readData();
	}
	
	@Override
	public SkuStoreItemFilter getFilter() {
		return _filterData;
	}
	
	/**
	 * Returns without loading while no store has been resolved, for example when the user has no
	 * personal store.
	 */
	private void readData() {
		if (_store == null) {
			return;
		}

		// initLoader reuses an existing loader with id 1 and ignores the new arguments, so the old
		// loader is destroyed first to force a load with the current filter.
		getLoaderManager().destroyLoader(1);
		
		Bundle bundle = new Bundle();	
		bundle.putSerializable(FILTER_DATA, _filterData);		
		getLoaderManager().initLoader(1, bundle, this);
	}	

	@Override
	public Loader<List<SkuStoreItem>> onCreateLoader(int id, Bundle args) 
	{
		// The filter comes from the bundle built in readData, not from _filterData, so a loader
		// keeps the filter it was created with.
		SkuStoreItemFilter filterData = (SkuStoreItemFilter)args.getSerializable(FILTER_DATA);
		
		SkuStoreItemLoader loader = new SkuStoreItemLoader(getActivity(), filterData);
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<List<SkuStoreItem>> loader, List<SkuStoreItem> data) 
	{		
		// Relies on onCreateView or onActivityResult having set a SkuStoreItemListAdapter on the
		// list.
		SkuStoreItemListAdapter adapter = (SkuStoreItemListAdapter)listview.getAdapter();
		
		adapter.setItems(data);
	}

	@Override
	public void onLoaderReset(Loader<List<SkuStoreItem>> loader) 
	{
		
	}
	
	@Override
	public void onFragmentSelected() {
		
	}

	@Override
	public void filter(Object filter) {
		// Checks INVALID_POSITION before filtering, as resetFilter also does.
		listview.setItemChecked(ListView.INVALID_POSITION, true);
		filterList((SkuStoreItemFilter)filter);
	}
	
	@Override
	public void resetFilter() {
		listview.setItemChecked(ListView.INVALID_POSITION, true);
		removeFilteringFromList();
	}
	
	@Override
	public boolean isFilterActive() {
		// Returns true when any field differs from the defaults in getDefaultFilter. Those
		// defaults are IsOnStore true, State Active and all checked fields null. SkuStoreId is not
		// checked, so a change of store alone does not count as an active filter.
		if(_filterData.Name!=null){
			return true;
		}
		
		if(_filterData.IsOnStore==null || _filterData.IsOnStore==false){
			return true;
		}
		if(_filterData.IsParticularItem!=null){
			return true;
		}
		if(_filterData.PurposeId!=null){			
			return true;
		}
		if(_filterData.State==null || !(_filterData.State.equals(EntityState.Active))){
			return true;
		}
		if(_filterData.Code!=null){
			return true;
		}
		if(_filterData.InventoryNumber!=null){
			return true;
		}
		if(_filterData.SerialNumber!=null){
			return true;
		}
		if(_filterData.CategoryId!=null){
			return true;
		}
		if(_filterData.BrandId!=null){
			return true;
		}
		if(_filterData.EntityTagIds!=null){
			return true;
		}
		
				
		return false;
	}
	
	/**
	 * Also resolves and caches _store if it is unset. If the user has no store, the returned
	 * filter has no SkuStoreId and _store stays null.
	 */
	private SkuStoreItemFilter getDefaultFilter() {
		if (_store == null) {
			_store = SkuStore.getUserStore(User.getCurrentId());
		}
		
		SkuStoreItemFilter f = new SkuStoreItemFilter();
		if (_store != null) {
			f.SkuStoreId = _store.getId();
		}
		f.State = EntityState.Active;
		f.IsOnStore = true;
		
		return f;
	}

	@Override
	public void onTenantChanged() {
		// Clearing _store makes getDefaultFilter look up the store for the new current user before
		// the reset reloads the list.
		_store = null;
		
		removeFilteringFromList();
	}
	
	public void startFilterActivity() {
		Intent intent = new Intent(getActivity(), PersonalStoreFilterActivity.class);
		intent.putExtra(FILTER, _filterData);
		
		// Started from this fragment rather than from the activity, so the result arrives in this
		// fragment's onActivityResult.
		startActivityForResult(intent, ACTIVITY_REQUEST_CODE_FILTER);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
			case ACTIVITY_REQUEST_CODE_FILTER:
				// A cancelled filter screen returns early, skipping the adapter reset and reload
				// below; a cancelled material loading does the same.
				if (resultCode != Activity.RESULT_OK) {
					return;
				}
				SkuStoreItemFilter data = (SkuStoreItemFilter)intent.getSerializableExtra(FILTER);					
				filterList(data);					
				break;
			case EXTRA_MATERIAL_LOADING:
				if (resultCode != Activity.RESULT_OK) {
					return;
				}
				// After a successful material loading, a sync request is broadcast locally when
				// the configuration asks for it.
				if (SfaConfig.isAutoStartSyncAfterMaterialLoadingRequired) {
					Intent i = new Intent("cz.solmetro.sfa.ui.sync.request");
					LocalBroadcastManager
							.getInstance(getActivity()).sendBroadcast(i);
				}
				break;
			}

			// For every result that gets here, including unrecognised request codes, a new empty
			// adapter replaces the list contents and a reload follows.
			SkuStoreItemListAdapter adapter = new SkuStoreItemListAdapter(getActivity());
	        listview.setAdapter(adapter);
	        
	        readData();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		readData();
	}
}
