/*
 * Report list of customer POS records, narrowed by a CustomerPosCustomFilter. The filter is
 * created or restored in onCreate, survives re-creation as a Parcelable, and has this fragment
 * registered as its listener until onDestroy. Any filter change clears the list and restarts
 * loader 0. The loader receives this fragment and the id of the customer supplied by a parent
 * ICustomerProvider, which is null when there is none. The same customer lookup decides whether
 * rows show customer names.
 */
package cz.solmetro.sfa.ui.pos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.entities.EntityUtils;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerPosCollection;
import cz.solmetro.sfa.ui.customfilters.CustomFilterActivity;
import cz.solmetro.sfa.ui.customfilters.ICustomFilter;
import cz.solmetro.sfa.ui.customfilters.ICustomFilterableFragment;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;

public class PosReportCustomerPosFragment extends ListFragmentBase implements LoaderManager.LoaderCallbacks<CustomerPosCollection>, ICustomFilter.OnCustomFilterChangedListener, ICustomFilterableFragment {
    private static final String SAVED_STATE_FILTER = "cz.solmetro.sfa.ui.pos.PosReportCustomerPosFragment.Filter";

    private PosReportCustomerPosAdapter _adapter;
    /**
     * Shared with the filter screens through getCustomFilter; never null after onCreate.
     */
    private CustomerPosCustomFilter _filter;

    public static PosReportCustomerPosFragment newInstance() {
        return new PosReportCustomerPosFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored filter replaces a new one, so the user's filter survives rotation and process
        // re-creation.
        if (savedInstanceState != null && savedInstanceState.containsKey(SAVED_STATE_FILTER)) {
            this._filter = savedInstanceState.getParcelable(SAVED_STATE_FILTER);
        } else {
            this._filter = new CustomerPosCustomFilter();
        }
        // Registered on whichever filter object is current; onDestroy removes it so the filter
        // does not keep calling a dead fragment.
        this._filter.addFilterChangedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.customer_pos_report_fragment, container, false);

        // Lets the fragment add items to the options menu.
        setHasOptionsMenu(true);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(SAVED_STATE_FILTER, _filter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CustomerPosCustomFilter filter = getCustomFilter();
        if (filter != null) {
            filter.removeFilterChangedListener(this);
        }
    }

    @Override
    public Loader<CustomerPosCollection> onCreateLoader(int i, Bundle bundle) {
        // A null customer id is passed when no parent provides a customer.
        return new PosReportCustomerPosLoader(getActivity(), this, EntityUtils.getNullableId(getCustomer()));
    }

    @Override
    public void onLoadFinished(Loader<CustomerPosCollection> loader, CustomerPosCollection customerPos) {
        // Customer names are hidden in rows exactly when a parent supplies a customer.
        setListAdapter(_adapter = new PosReportCustomerPosAdapter(getActivity(), customerPos, getCustomer() != null));
    }

    @Override
    public void onLoaderReset(Loader<CustomerPosCollection> loader) {
    }

    @Override
    public CustomerPosCustomFilter getCustomFilter() {
        return _filter;
    }

    @Override
    public Class<? extends CustomFilterActivity> getCustomFilterActivityClass() {
        return CustomerPosFilterActivity.class;
    }

    @Override
    public CustomFilterActivity.CustomFilterDialog getCustomFilterDialog(Bundle arguments) {
        return CustomerPosFilterActivity.CustomerPosFilterDialog.newInstance(arguments);
    }

    @Override
    public void onFilterChanged(ICustomFilter newFilterState) {
        // Clears the old rows first so they are not shown while the new load runs. The options
        // menu is rebuilt to reflect the new filter state.
        setListAdapter(null);
        getActivity().invalidateOptionsMenu();
        getLoaderManager().restartLoader(0, null, this);
    }

    private Customer getCustomer() {
        // Only a parent fragment implementing ICustomerProvider counts; any other parent, or none,
        // yields null.
        if (getParentFragment() instanceof ICustomerProvider) {
            return ((ICustomerProvider) getParentFragment()).getCustomer();
        } else {
            return null;
        }
    }
}
