/*
 * Shows the SKU rows of one customer complaint as a list and lets the user pick a row by tapping
 * it or by scanning a barcode with the camera. A background loader is built from the complaint id
 * in the fragment arguments and the filter supplied by a parent ComplaintSkuCustomFilterProvider;
 * its result fills a ComplaintSkuListAdapter that is created on the first load. A tap and a
 * successful scan both end by passing the chosen SKU id to a parent ComplaintSkuListListener. The
 * scan menu item starts a capture activity behind a camera permission check, and its OK result
 * comes back through onActivityResult into selectByScan.
 */
package cz.solmetro.sfa.ui.customercomplaint;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.barcodescanner.CaptureIntent;
import cz.solmetro.amber.barcodescanner.ScanResultArgs;
import cz.solmetro.amber.collections.CollectionBase;
import cz.solmetro.amber.ui.ActivityStartWithPermissionCheck;
import cz.solmetro.amber.ui.DefaultCheckedProcedure;
import cz.solmetro.amber.ui.FragmentOrActivity;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.data.ComplaintSkuListItem;
import cz.solmetro.sfa.entities.SkuPackage;
import cz.solmetro.sfa.ui.activity.SkuScanResult;

import java.util.UUID;

public class ComplaintSkuListFragment extends ListFragmentBase implements LoaderManager.LoaderCallbacks<EntityResult<CollectionBase<ComplaintSkuListItem>>>{

    private static final int PERMISSION_REQUEST_SCAN = 0; //$NON-NLS-1$
    /**
     * Request code the capture activity is started with; onActivityResult matches on this same
     * constant, so the two must stay in step.
     */
    private static final int EXTRA_SCAN_CODE = 0;

    /**
     * Scan launcher, built in onCreate and run from the scan menu item.
     */
    private DefaultCheckedProcedure<Void> scanActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built here rather than at the field because getContext, getActivity and getString need
        // the fragment to be attached; the scan is started with EXTRA_SCAN_CODE behind the camera
        // permission.
        scanActivity = new DefaultCheckedProcedure<Void>(
                new ActivityStartWithPermissionCheck(
                        new FragmentOrActivity(() -> this),
                        new CaptureIntent(getContext(), new SkuScanResult()),
                        EXTRA_SCAN_CODE,
                        Manifest.permission.CAMERA,
                        PERMISSION_REQUEST_SCAN),
                getActivity(), getString(R.string.scan));
        // Without this call the fragment's onCreateOptionsMenu is not called and the scan item
        // never shows.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 is the one onFilterChanged restarts; initLoader reuses a loader that already
        // exists, for example after a configuration change.
        getLoaderManager().initLoader(0, null, this);
        // Single choice on large layouts keeps the tapped or scanned row highlighted; in
        // CHOICE_MODE_NONE the setItemChecked call in selectByScan has no visible effect.
        getListView().setChoiceMode(getResources().getBoolean(R.bool.large_layout)
                ? ListView.CHOICE_MODE_SINGLE
                : ListView.CHOICE_MODE_NONE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.complaint_sku_list_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = super.onOptionsItemSelected(item);
        // The scan item is consumed with true whatever super returned; other items keep super's
        // result.
        if (item.getItemId() == R.id.menu_item_scan){
            scanActivity.execute(null);
            return true;
        }
        return result;
    }

    @Override
    public Loader<EntityResult<CollectionBase<ComplaintSkuListItem>>> onCreateLoader(int id, Bundle args) {
        // The filter is read once, when the loader is created, so a later filter change only takes
        // effect through restartLoader in onFilterChanged.
        return new ComplaintSkuListLoader(getActivity(), new ComplaintSkuListArgs(getArguments()).customerComplaintId(), getParent(ComplaintSkuCustomFilterProvider.class, true).getComplaintSkuCustomFilter());
    }

    @Override
    public void onLoadFinished(Loader<EntityResult<CollectionBase<ComplaintSkuListItem>>> loader, EntityResult<CollectionBase<ComplaintSkuListItem>> data) {
        setEmptyText(data);
        ComplaintSkuListAdapter adapter = (ComplaintSkuListAdapter)getListAdapter();
        // The adapter is created on the first result only; later loads replace its items in place.
        if (adapter == null) {
            adapter = new ComplaintSkuListAdapter(getActivity());
            setListAdapter(adapter);
        }
        adapter.setItems(data.getEntity());
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onListItemClick(ListView l, View v, int position) {
        super.onListItemClick(l, v, position);
        ComplaintSkuListItem item = (ComplaintSkuListItem)getListAdapter().getItem(position);
        // The parent found by getParent must implement ComplaintSkuListListener; it receives the
        // SKU id of the tapped row.
        getParent(ComplaintSkuListListener.class, true).onSkuSelected(item.getSkuId());
    }

    public void onFilterChanged() {
        log("onFilterChanged");
        // restartLoader drops the current loader, so onCreateLoader runs again and reads the
        // current filter.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EXTRA_SCAN_CODE){
            // A cancelled or failed capture is ignored; only RESULT_OK is turned into a selection.
            if (resultCode == Activity.RESULT_OK) {
                selectByScan(new ScanResultArgs(data));
            }
        }
    }

    /**
     * Maps a scan to a SKU id by its result type: a SKU code carries the SKU id itself, while a
     * package scan carries a package id that is loaded through the DAO to get its SKU uid. Any
     * other type leaves skuId null and nothing is selected. For example, a package scan with id P
     * loads SkuPackage P and selects the SKU returned by its getSkuUid.
     */
    public void selectByScan(ScanResultArgs args) {
        UUID skuId = null;
        if (args.type().equals("cz.solmetro.sfa.ui.activity.SkuCodeScanResult.SkuId")) {
            skuId = args.id();
        } else if (args.type().equals("cz.solmetro.sfa.ui.activity.SkuPackageScanResult.SkuPackageId")) {
            SkuPackage skuPackage = getDao(SkuPackage.class).load(args.id());
            skuId = skuPackage.getSkuUid();
        }
        if (skuId != null) {
            // The row is found among the adapter's current items, checked and scrolled to, and
            // then the parent is told just as it is for a tap.
            int position = ((ComplaintSkuListAdapter) getListAdapter()).getPositionOf(skuId);
            getListView().setItemChecked(position, true);
            getListView().smoothScrollToPosition(position);
            getParent(ComplaintSkuListListener.class, true).onSkuSelected(skuId);
        }
    }
}
