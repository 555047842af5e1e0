/*
 * Shows the active SKUs that can be issued as POS items, narrowed by a custom filter the user can
 * edit or clear from the options menu. onCreate resolves the target's callbacks and creates a
 * CustomFilterAssistant. Loader 0 then reads the current filter through this fragment, whose
 * getCustomFilter comes from the host activity. When the filter changes, the list is cleared, the
 * menu is refreshed and the loader is restarted. A row tap passes the Sku to the optional
 * Listener, and a tap on the name opens a product detail dialog.
 */
package cz.solmetro.sfa.ui.pos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.utils.PhoneUtils;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.ui.customfilters.CustomFilterActivity;
import cz.solmetro.sfa.ui.customfilters.CustomFilterAssistant;
import cz.solmetro.sfa.ui.customfilters.ICustomFilter;
import cz.solmetro.sfa.ui.customfilters.ICustomFilterProvider;
import cz.solmetro.sfa.ui.customfilters.ICustomFilterableFragment;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;
import cz.solmetro.sfa.ui.products.ProductDetailDialog;

import java.util.List;

public class PosSelectionForIssueFragment extends ListFragmentBase implements LoaderManager.LoaderCallbacks<List<Sku>>,
		PosSelectionForIssueListAdapter.OnItemClickListener, ICustomFilterableFragment,
		ICustomFilter.OnCustomFilterChangedListener, ICustomerProvider {
	
	/**
	 * Optional receiver of row taps. When the target does not implement it, taps are ignored.
	 */
	public interface Listener {
		void onSkuItemClick(Sku sku);
	}

	/**
	 * The target fragment supplies the callbacks. Without one, the host activity is used instead
	 * (see getTarget).
	 */
	public static PosSelectionForIssueFragment newInstance(Fragment targetFragment) {
		PosSelectionForIssueFragment fragment = new PosSelectionForIssueFragment();
		fragment.setTargetFragment(targetFragment, 0);

		return fragment;
	}

	private Listener _listener;
	private CustomFilterAssistant _filterAssistant;
	private PosSelectionForIssueListAdapter _adapter;
	private ICustomerProvider _customerProvider;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before anything calls getCustomer. It throws if the target does not provide a
		// customer.
		assignListeners();

		_filterAssistant = new CustomFilterAssistant(getActivity(), this);
		_filterAssistant.setProvider(this);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setHasOptionsMenu(true);
		
		View header = getActivity().getLayoutInflater().inflate(R.layout.pos_selection_for_issue_list_header, getListView(),
				false);
		// The header cannot be selected, but it still takes list position 0, so every Sku row is
		// shifted by one.
		getListView().addHeaderView(header, null, false);
		getListView().setDivider(null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Uses the same id 0 that onFilterChanged restarts.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Registers for filter changes again on each resume.
		_filterAssistant.assignListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// On phones the listener stays registered through the pause. Elsewhere it is removed here
		// and added again in onResume.
		if (!PhoneUtils.isPhone(getActivity()))
			_filterAssistant.removeListener(this);
	}

	@Override
	public Loader<List<Sku>> onCreateLoader(int id, Bundle args) {
		// Passing this fragment as the filter provider makes the loader read the filter from
		// getCustomFilter.
		return new PosSelectionForIssueListLoader(getActivity(), this);
	}

	@Override
	public void onLoadFinished(Loader<List<Sku>> loader, List<Sku> data) {
		// A new adapter is built for each result set instead of updating the old one.
		_adapter = new PosSelectionForIssueListAdapter(getActivity(), data);
		_adapter.setOnItemClickListener(this);
		setListAdapter(_adapter);
	}

	@Override
	public void onLoaderReset(Loader<List<Sku>> loader) {
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The filter menu is inflated only when the assistant reports that filtering is possible.
		if (_filterAssistant.canFilter())
			inflater.inflate(R.menu.product_bar, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		if (_filterAssistant.canFilter()) {
			MenuItem clearFilterMenu = menu.findItem(R.id.menu_item_clear_filter);
			// The clear item is shown only when the filter has at least one criterion set.
			clearFilterMenu.setVisible(!_filterAssistant.isFilterEmpty());
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_bar_filter) {
			Bundle bundle = new Bundle();
			// The customer id is passed so the filter screen can list that customer's catalogues.
			bundle.putSerializable(PosSelectionForIssueFilterActivity.EXTRA_CUSTOMER_ID, getCustomer().getId());
			_filterAssistant.showFilter(bundle);
			return true;
		}
		else if (item.getItemId() == R.id.menu_item_clear_filter) {
			_filterAssistant.resetFilter();
			return true;
			
		}
		else
			return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position) {
		super.onListItemClick(l, v, position);
		// position 0 is the list header
		if (position == 0)
			return;
		
		if (_listener != null)
			_listener.onSkuItemClick((Sku)_adapter.getItem(position - 1));
	}
	
	@Override
	public PosSelectionForIssueCustomFilter getCustomFilter() {
		// Returns null while the fragment is detached from its activity.
		if (getActivity() == null)
			return null;

		return (PosSelectionForIssueCustomFilter)((ICustomFilterProvider)getActivity()).getCustomFilter();
	}

	@Override
	public Class<? extends CustomFilterActivity> getCustomFilterActivityClass() {
		return PosSelectionForIssueFilterActivity.class;
	}

	@Override
	public CustomFilterActivity.CustomFilterDialog getCustomFilterDialog(Bundle args) {
		return PosSelectionForIssueFilterActivity.PosSelectionForIssueFilterDialog.newInstance(args);
	}

	@Override
	public void onFilterChanged(ICustomFilter filter) {
		// Removes the old rows during the reload and refreshes the menu so the clear item matches
		// the new filter.
		setListAdapter(null);
		getActivity().invalidateOptionsMenu();
		getLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public void onDetailRequested(PosSelectionForIssueListAdapter adapter, int position) {
		// The position comes from the name label's tag, which is an adapter position, so no header
		// offset applies here.
		ProductDetailDialog.newInstance(null, ((Sku)adapter.getItem(position)).getId()).show(getFragmentManager(), "detail");
	}
	
	@Override
	public Customer getCustomer() {
		return _customerProvider.getCustomer();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results with this request code are forwarded to the filter assistant.
		if (resultCode == Activity.RESULT_OK && requestCode == 18627)
			_filterAssistant.updateFilter(requestCode, resultCode, data);
	}

	private void assignListeners() {
		try {
			// The Listener is optional, so a failed cast just leaves it null.
			_listener = (Listener)getTarget();
		}
		catch(ClassCastException ex) {
			_listener = null;
		}
		try {
			_customerProvider = (ICustomerProvider)getTarget();
		}
		catch (ClassCastException ex) {
			throw new ClassCastException(Utils.getMustImplementMessage(getTarget(), ICustomerProvider.class));
		}
	}
	
	/**
	 * The target fragment is preferred over the host activity.
	 */
	private Object getTarget() {
		if (getTargetFragment() == null)
			return getActivity();
		
		return getTargetFragment();
	}
}
