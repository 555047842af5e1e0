/*
 * Shows the SKU rows for one stock movement as a single-choice list and hands clicks to the host
 * activity. newInstance stores the movement and creates a default filter. onCreate resolves the
 * listener and the customer provider from the target fragment, or from the host activity when
 * there is no target. Loaders built in onCreateLoader read that movement and the current filter,
 * and each result becomes a new adapter. filter() and onFilterChanged reload the rows, and a click
 * records the selected position with the host before the host shows that row's detail.
 */
package cz.solmetro.sfa.ui.vanselling.store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager.LoaderCallbacks;
import androidx.loader.content.Loader;

import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuMovement;
import cz.solmetro.sfa.ui.customfilters.CustomFilterActivity;
import cz.solmetro.sfa.ui.customfilters.CustomFilterActivity.CustomFilterDialog;
import cz.solmetro.sfa.ui.customfilters.ICustomFilter;
import cz.solmetro.sfa.ui.customfilters.ICustomFilter.OnCustomFilterChangedListener;
import cz.solmetro.sfa.ui.customfilters.ICustomFilterableFragment;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;
import cz.solmetro.sfa.ui.pos.PosSelectionForIssueFilterActivity;
import cz.solmetro.sfa.ui.pos.PosSelectionForIssueFilterActivity.PosSelectionForIssueFilterDialog;
import cz.solmetro.sfa.ui.vanselling.store.ItemForMaterialLoadingAdapter.AdapterItem;

import java.util.List;

public class ItemForMaterialLoadingSelectionFragment extends ListFragmentBase implements LoaderCallbacks<List<AdapterItem>>, ICustomFilterableFragment, OnCustomFilterChangedListener, ICustomerProvider {
    
    private SkuMovement _movement;
    private boolean     _isReadOnly;
    
    /**
     * Starts as a fresh default filter from initFilter and is replaced as a whole by filter(); a
     * loader reads whichever object is current when onCreateLoader runs.
     */
    private ItemForMaterialLoadingCustomFilter _filter;
    /**
     * Stays null until the first onLoadFinished, and getAdapterItem, refresh and onListItemClick
     * all read it, so those calls need a finished load.
     */
    private ItemForMaterialLoadingAdapter _adapter;
    
    /**
     * A null target makes getTarget fall back to the host activity. The movement and flag are set
     * on this instance only, and the default filter is created here.
     */
    public static ItemForMaterialLoadingSelectionFragment newInstance(Fragment target, SkuMovement   movement, boolean isReadOnly)
    {
        ItemForMaterialLoadingSelectionFragment fragment = new ItemForMaterialLoadingSelectionFragment();
        fragment._movement = movement;
        fragment._isReadOnly = isReadOnly;
        fragment.initFilter();
        fragment.setTargetFragment(target, 0);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listeners are resolved here, in onCreate, so they exist before any row can be
        // clicked. The target from newInstance is already set at this point.
        assignListeners();
    }
    
    /**
     * The host must be ItemForMaterialLoadingSkuActivity, otherwise this cast throws
     * ClassCastException.
     */
    private ItemForMaterialLoadingSkuActivity getItemForMaterialLoadingSkuActivity() { return (ItemForMaterialLoadingSkuActivity)getActivity(); }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_view_static_header, container, false);
        return view;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        setHasOptionsMenu(true);
        
        ListView listView = getListView();
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Loader 0 makes the first load. readData works with loader 1, and onFilterChanged
        // restarts loader 0.
        getLoaderManager().initLoader(0, null, this);
        
    }
    
    @Override
    public void onResume() {
        
        super.onResume();
    }
    
    @Override
    public void onPause() {
        
        super.onPause();
    }
    
    @Override
    public Loader<List<AdapterItem>> onCreateLoader(int id, Bundle args) {
        // Serves both loader ids. The current _movement and _filter are passed in, so a new loader
        // picks up the latest filter.
        return new ItemForMaterialLoadingLoader(getActivity(), _movement, _filter);
    }
    
    @Override
    public void onLoadFinished(Loader<List<AdapterItem>> loader, List<AdapterItem> data) {
        
        // A new adapter is built for every result, so getAdapterItem and refresh always use the
        // latest rows.
        setListAdapter((_adapter = new ItemForMaterialLoadingAdapter(this, _movement, data)));
    }
    
    @Override
    public void onLoaderReset(Loader<List<AdapterItem>> loader) {
    }
    
    @Override
    public void onListItemClick(ListView l, View v, int position) {
        super.onListItemClick(l, v, position);
        Listener listener = _listener;
        if (listener != null) {
            // The adapter's rows are AdapterItems, so the listener gets the row's SKU.
            listener.onSkuItemClick(((AdapterItem) _adapter.getItem(position)).getSku());
        }
        
        // The host subtracts its offset from the position, but -1 stays -1. With an offset of 0, a
        // click on position 3 reads item 3.
        int realPosition = getItemForMaterialLoadingSkuActivity().calculatetRealAdapterPosition(position);
        ItemForMaterialLoadingAdapter.AdapterItem item = (ItemForMaterialLoadingAdapter.AdapterItem) _adapter.getItem(realPosition);
        
        // The raw position is stored, and the host converts it again when it needs it.
        // Invalidating the menu makes the detail items visible now that a row is selected.
        getItemForMaterialLoadingSkuActivity().setSelectedPosition(position);
        getItemForMaterialLoadingSkuActivity().invalidateOptionsMenu();
        
        getItemForMaterialLoadingSkuActivity().showDetail(item);
    }
    
    @Override
    public ItemForMaterialLoadingCustomFilter getCustomFilter() { return _filter; }
    
    @Override
    public Class<? extends CustomFilterActivity> getCustomFilterActivityClass() { return PosSelectionForIssueFilterActivity.class; }
    
    @Override
    public CustomFilterDialog getCustomFilterDialog(Bundle args) { return PosSelectionForIssueFilterDialog.newInstance(args); }
    
    @Override
    public void onFilterChanged(ICustomFilter filter) {
        // Dropping the adapter removes the old rows while loader 0 restarts with the changed
        // filter. Invalidating the menu updates the clear-filter item.
        setListAdapter(null);
        getActivity().invalidateOptionsMenu();
        getLoaderManager().restartLoader(0, null, this);
    }
    
    @Override
    public Customer getCustomer() { return _customerProvider.getCustomer(); }
    
    private void assignListeners() {
        try {
            // The listener is optional: when the target does not implement Listener, the cast
            // throws and _listener becomes null, so clicks still work without it.
            _listener = (Listener)getTarget();
        }
        catch (ClassCastException ignored) {
            _listener = null;
        }
        
        try {
            // A customer provider is required. A failed cast is thrown again with a message that
            // names the target and the missing interface.
            _customerProvider = (ICustomerProvider)getTarget();
        }
        catch (ClassCastException e) {
            throw new ClassCastException(Utils.getMustImplementMessage(getTarget(), ICustomerProvider.class));
        }
    }
    
    private Object getTarget() { return (getTargetFragment() == null) ? getActivity() : getTargetFragment(); }
    
    public void filter(Object filterObject) {
        _filter = ((ItemForMaterialLoadingCustomFilter)filterObject);
        readData();
    }
    
    private void readData() {
        // Before the fragment is attached, the new filter is only stored, and the loader created
        // in onActivityCreated picks it up.
        if (!isAdded()) return;
        int loaderId = 1;
        // Loader 1 is destroyed and then initialized, so onCreateLoader builds a fresh loader with
        // the new _filter rather than reusing the old result.
        getLoaderManager().destroyLoader(loaderId);
        getLoaderManager().initLoader(loaderId, null, this);
    }
    
    private void initFilter() {
        _filter = new ItemForMaterialLoadingCustomFilter();
    }
    
    public ItemForMaterialLoadingAdapter.AdapterItem getAdapterItem() {
        // Reads the adapter at the host's selected position. The host shows the detail menu item
        // only when that position is not -1.
        return (ItemForMaterialLoadingAdapter.AdapterItem) _adapter.getItem(getItemForMaterialLoadingSkuActivity().getSelectedPosition());
    }
    
    
    public void refresh() { _adapter.notifyDataSetChanged(); }
    
    private ICustomerProvider _customerProvider;
    
    /** Notified when an SKU row is clicked. */
    public interface Listener {
        void onSkuItemClick(Sku sku);
    }
    private Listener _listener;
}
