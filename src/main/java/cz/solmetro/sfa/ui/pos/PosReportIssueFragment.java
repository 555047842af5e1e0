/*
 * Shows the POS issue report list. It loads issues through a PosReportIssueLoader, with this
 * fragment as filter provider, limited to the parent fragment's customer when the parent supplies
 * one. The custom filter is created in onCreate or restored from saved state, and this fragment
 * listens to it. A filter change clears the list and restarts loader 0, whose result replaces the
 * adapter. The filter is written to the state bundle, and the listener is removed on destroy.
 */
package cz.solmetro.sfa.ui.pos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.entities.EntityUtils;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.PosIssueCollection;
import cz.solmetro.sfa.ui.customfilters.CustomFilterActivity;
import cz.solmetro.sfa.ui.customfilters.ICustomFilter;
import cz.solmetro.sfa.ui.customfilters.ICustomFilterableFragment;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;

public class PosReportIssueFragment extends ListFragmentBase
    implements LoaderManager.LoaderCallbacks<PosIssueCollection>, ICustomFilter.OnCustomFilterChangedListener, ICustomFilterableFragment {

    private static final String SAVED_STATE_FILTER = "cz.solmetro.sfa.ui.pos.PosReportIssueFragment.Filter";

    public static PosReportIssueFragment newInstance() {
        return new PosReportIssueFragment();
    }

    private PosIssueCustomFilter _filter;
    private PosReportIssueAdapter _adapter;

    public PosReportIssueFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restoring the parcelable keeps the user's filter across recreation; otherwise an empty
        // filter is used.
        if (savedInstanceState != null && savedInstanceState.containsKey(SAVED_STATE_FILTER)){
            _filter = savedInstanceState.getParcelable(SAVED_STATE_FILTER);
        }
        else{
            _filter = new PosIssueCustomFilter();
        }

        // Registered in both branches, because a filter read back from the bundle is a separate
        // object with no listeners attached.
        _filter.addFilterChangedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.pos_issue_report_fragment, container, false);

        // Lets the fragment take part in the options menu callbacks.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 is the one restartLoader reuses in onFilterChanged. After recreation,
        // initLoader reconnects to the existing loader instead of loading again.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putParcelable(SAVED_STATE_FILTER, _filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        PosIssueCustomFilter customFilter = getCustomFilter();
        if (customFilter != null){
            customFilter.removeFilterChangedListener(this);
        }
    }

    //region LoaderCallbacks
    @Override
    public Loader<PosIssueCollection> onCreateLoader(int id, Bundle args) {
        // The customer id comes from the parent fragment when it is an ICustomerProvider. With a
        // null id the loader leaves its customer criterion unset.
        return new PosReportIssueLoader(getActivity(), this, EntityUtils.getNullableId(getCustomer()));
    }

    @Override
    public void onLoadFinished(Loader<PosIssueCollection> loader, PosIssueCollection items) {
        // The flag hides the customer name in each row when the list belongs to a single customer.
        _adapter = new PosReportIssueAdapter(getActivity(), items, getCustomer() != null);
        setListAdapter(_adapter);
    }

    @Override
    public void onLoaderReset(Loader<PosIssueCollection> loader) {
    }
    //endregion

    //region CustomFilter
    @Override
    public PosIssueCustomFilter getCustomFilter() {
        return _filter;
    }

    @Override
    public Class<? extends CustomFilterActivity> getCustomFilterActivityClass() {
        return PosIssueFilterActivity.class;
    }

    @Override
    public CustomFilterActivity.CustomFilterDialog getCustomFilterDialog(Bundle args) {
        return PosIssueFilterActivity.PosIssueFilterDialog.newInstance(args);
    }

    @Override
    public void onFilterChanged(ICustomFilter filter) {
        // Clearing the adapter empties the list while the new load runs. Invalidating the menu
        // lets the host refresh its clear-filter item.
        setListAdapter(null);
        getActivity().invalidateOptionsMenu();

        // restartLoader drops the old loader and its cache, so the changed filter is read in the
        // next loadInBackground.
        getLoaderManager().restartLoader(0, null, this);
    }
    //endregion

    private Customer getCustomer() {
        // Returns null when there is no parent or the parent is no customer provider, which lists
        // the issues of all customers.
        if (getParentFragment() instanceof ICustomerProvider){
            return ((ICustomerProvider)getParentFragment()).getCustomer();
        }
        return null;
    }
}
