/*
 * Shows report rows sorted by customer, loaded off the main thread. onActivityCreated starts
 * loader 0, and onCreateLoader reads the kind from the fragment arguments. When the result
 * arrives, onLoadFinished sets the empty text, fills the list and reveals it. The adapter is
 * created on the first result and only refilled after that.
 */
package cz.solmetro.sfa.ui.report;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.collections.CollectionBase;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.data.ReservationReportItem;

public class ReservationsByCustomerFragment extends ListFragmentBase implements LoaderManager.LoaderCallbacks<EntityResult<CollectionBase<ReservationReportItem>>> {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // LoaderManager reuses an existing loader with id 0, for example after a configuration
        // change, and delivers its last result again instead of creating a new loader.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.reservations_by_customer_fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Loader<EntityResult<CollectionBase<ReservationReportItem>>> onCreateLoader(int id, Bundle args) {
        // The args parameter is always null here because initLoader passes null. The kind comes
        // from the arguments bundle that ReportDetailFragmentProvider set.
        return new ReservationsByCustomerLoader(getActivity(), new ReservationsByCustomerArgs(getArguments()).kind());
    }

    @Override
    public void onLoadFinished(Loader<EntityResult<CollectionBase<ReservationReportItem>>> loader, EntityResult<CollectionBase<ReservationReportItem>> data) {
        // setEmptyText receives the whole EntityResult before the list is updated; the list is
        // then made visible.
        setEmptyText(data);
        updateList(data.getEntity());
        setListShown(true);
    }

    @Override
    public void onLoaderReset(Loader<EntityResult<CollectionBase<ReservationReportItem>>> loader) {
    }

    private void updateList(CollectionBase<ReservationReportItem> items) {
        // The first result creates the adapter around the loaded collection; later results replace
        // its items on the same adapter.
        ReservationsByCustomerAdapter currentAdapter = (ReservationsByCustomerAdapter) getListAdapter();
        if (currentAdapter == null) {
            currentAdapter = new ReservationsByCustomerAdapter(getActivity(), items);
            setListAdapter(currentAdapter);
        } else {
            currentAdapter.setItems(items);
        }
    }
}
