/*
 * Shows report rows grouped by SKU, each group followed by a total row. Loader 0 is started in
 * onActivityCreated with the kind from the fragment arguments, and the loader returns rows sorted
 * by SKU. updateList clears the adapter and walks the rows in order, adding each one and a summary
 * whenever the SKU id changes. It then notifies the list once.
 */
package cz.solmetro.sfa.ui.report;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.collections.CollectionBase;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.data.ReservationReportItem;

public class ReservationsBySkuFragment extends ListFragmentBase implements LoaderManager.LoaderCallbacks<EntityResult<CollectionBase<ReservationReportItem>>> {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // LoaderManager reuses an existing loader with id 0 and delivers its last result again
        // instead of creating a new one.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.reservations_by_sku_fragment;
    }

    @Override
    public Loader<EntityResult<CollectionBase<ReservationReportItem>>> onCreateLoader(int id, Bundle args) {
        // The kind comes from the arguments bundle that ReportDetailFragmentProvider set; the args
        // parameter is null because initLoader passes null.
        return new ReservationsBySkuLoader(getActivity(), new ReservationsBySkuArgs(getArguments()).kind());
    }

    @Override
    public void onLoadFinished(Loader<EntityResult<CollectionBase<ReservationReportItem>>> loader, EntityResult<CollectionBase<ReservationReportItem>> data) {
        setEmptyText(data);
        updateList(data.getEntity());
        setListShown(true);
    }

    @Override
    public void onLoaderReset(Loader<EntityResult<CollectionBase<ReservationReportItem>>> loader) {
    }

    private void updateList(CollectionBase<ReservationReportItem> items) {
        // A null collection leaves the adapter and its rows as they were.
        if (items == null) {
            return;
        }

        ReservationsBySkuAdapter adapter = (ReservationsBySkuAdapter) getListAdapter();
        if (adapter == null) {
            adapter = new ReservationsBySkuAdapter(getActivity());
            setListAdapter(adapter);
        }

        ReservationReportItem currentGroupItem = null;
        ReservationReportItem previousGroupItem = null;
        int currentAmountSum = 0;

        // The adapter is emptied first, so a repeated result, such as one delivered again after
        // recreation, does not add a second copy of the rows.
        adapter.setItems(null, true);

        // items arrive sorted by SKU; a summary row closes each SKU group
        for (ReservationReportItem item : items) {
            previousGroupItem = currentGroupItem;
            currentGroupItem = item;

            // Grouping relies on the loader's SKU sort. Example amounts A:2, A:3, B:5: at B,
            // summary "A"=5 is added and the sum resets, then B's 5 is added. Unsorted input would
            // give several summaries for one SKU.
            if (previousGroupItem != null && !currentGroupItem.getSkuId().equals(previousGroupItem.getSkuId())) {
                adapter.addSummary(previousGroupItem.getSkuName(), currentAmountSum);
                currentAmountSum = 0;
            }

            currentAmountSum += currentGroupItem.getAmount();
            adapter.addItem(currentGroupItem);
        }

        // currentGroupItem is null only for an empty collection, so no summary is added then;
        // otherwise this closes the last group.
        if (currentGroupItem != null) {
            adapter.addSummary(currentGroupItem.getSkuName(), currentAmountSum);
        }

        // Called once after all rows are added, instead of once per row.
        adapter.notifyDataSetChanged();
    }
}
