package cz.solmetro.sfa.ui.store;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.SkuStoreItem;
import cz.solmetro.sfa.filters.SkuStoreItemFilter;

import java.util.Collections;
import java.util.List;

/**
 * Loads store items for a filter off the main thread, sorted by nameComparator, and caches the
 * last result in mData.
 */
public class SkuStoreItemLoader extends AsyncTaskLoader<List<SkuStoreItem>> {

    // Used to write and read data
    private List<SkuStoreItem> mData;
    // Filter used by the background query
    private SkuStoreItemFilter mFilter;

    public SkuStoreItemLoader(Context activity, SkuStoreItemFilter filter) {
        super(activity);
        this.mFilter = filter;
    }

    /**
     * This is where the bulk of our work is done. This function
     * is called in a background thread and should generate a
     * new set of mData to be published by the loader.
     */
    @Override
    public List<SkuStoreItem> loadInBackground() {
        // The whole filtered list is read in one query and then sorted in memory by name.
        List<SkuStoreItem> entities = SfaApp.getInstance().getDao(SkuStoreItem.class).getByFilter(mFilter);
        Collections.sort(entities, SkuStoreItem.nameComparator);
        return entities;
    }

    /**
     * Called when there is new mData to deliver to the client. The
     * super class will take care of delivering it; the implementation
     * here just adds a little more logic.
     */
    @Override
    public void deliverResult(List<SkuStoreItem> products) {
        // A result that arrives after reset is dropped, so mData stays null as onReset left it.
        if (isReset()) {
            // An async query came in while the loader is stopped.  We
            // don't need the result.
            releaseResources(products);
            return;
        }
        // The old list is swapped out before delivery and released afterwards, but only if it is a
        // different list, so the delivered data is never released.
        List<SkuStoreItem> oldApps = mData;
        mData = products;
        if (isStarted()) {
            // If the Loader is in a started state, have the superclass deliver the
            // results to the client.
            super.deliverResult(products);
        }
        // Invalidate the old mData as we don't need it any more.
        if (oldApps != null && oldApps != products) {
            releaseResources(oldApps);
        }
    }


    /**
     * Handles a request to start the Loader.
     */
    @Override
    protected void onStartLoading() {
        // Cached data is redelivered at once, e.g. after a configuration change, without querying
        // again.
        if (mData != null) {
            // If we currently have a result available, deliver it immediately.
            deliverResult(mData);
        }

        // Has the content changed since the last load?
        if (takeContentChanged() || mData == null) {
            // If the data has changed since the last time it was loaded
            // or is not currently available, start a load.
            forceLoad();
        }
    }

    /**
     * Handles a request to stop the Loader.
     */
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * Handles a request to cancel a load.
     */
    @Override
    public void onCanceled(List<SkuStoreItem> apps) {
        // Results of a cancelled load are never delivered, so they are released here.
        super.onCanceled(apps);

        // At this point we can release the resources associated with 'apps'
        // if needed.
        releaseResources(apps);
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override
    protected void onReset() {
        // Ensure the loader is stopped
        onStopLoading();

        // At this point we can release the resources associated with the data
        // if needed.
        if (mData != null) {
            // Released and cleared so the next start forces a fresh load.
            releaseResources(mData);
            mData = null;
        }
    }

    /**
     * Helper function to take care of releasing resources associated
     * with an actively loaded data set.
     */
    private void releaseResources(List<SkuStoreItem> apps) {
    }
}
