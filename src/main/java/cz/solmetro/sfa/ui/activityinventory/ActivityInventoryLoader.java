/*
 * Loads the activity inventories that match a filter from the DAO on a background thread. The last
 * delivered list is cached in `_data`. A restart delivers the cache at once and loads again only
 * when the content has changed or nothing is cached. Reset cancels any load and drops the cache; a
 * list that arrives after reset is discarded.
 */
package cz.solmetro.sfa.ui.activityinventory;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivityInventory;
import cz.solmetro.sfa.filters.ActivityInventoryFilter;

import java.util.List;

public class ActivityInventoryLoader extends AsyncTaskLoader<List<ActivityInventory>> {

    private ActivityInventoryFilter _filter;
    private List<ActivityInventory> _data;

    public ActivityInventoryLoader(final Context context, final ActivityInventoryFilter filter) {
        super(context);

        _filter = filter;
    }

    @Override
    public List<ActivityInventory> loadInBackground() {
        return SfaApp.getInstance().getDao(ActivityInventory.class).getByFilter(_filter);
    }

    @Override
    public void deliverResult(final List<ActivityInventory> data) {
        // Results that arrive after reset are released and never delivered.
        if (isReset()) {
            releaseResources(data);
            return;
        }

        List<ActivityInventory> oldData = _data;
        // The new list is cached even while stopped, so the next `onStartLoading` can deliver it
        // without loading again.
        _data      = data;

        if (isStarted()) {
            super.deliverResult(data);
        }

        // The previous list is released only if it is a different object from the new one, so
        // re-delivering the cached list keeps it.
        if (oldData != null && oldData != data) {
            releaseResources(oldData);
        }
    }

    @Override
    protected void onStartLoading() {
        if (_data != null) {
            deliverResult(_data);
        }

        // A reload is forced when content changed while stopped or when there is no cached list
        // yet.
        if (takeContentChanged() || _data == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();

        if (_data != null) {
            releaseResources(_data);
            _data = null;
        }
    }

    @Override
    public void onCanceled(List<ActivityInventory> data) {
        super.onCanceled(data);

        releaseResources(data);
    }

    private void releaseResources(List<ActivityInventory> data) {

    }
}
