/*
 * Loads the inventories that match an InventoryFilter off the main thread and caches the last
 * result, following the standard AsyncTaskLoader lifecycle. onStartLoading redelivers the cached
 * list at once. It starts a fresh load only when the content has changed or nothing is cached yet,
 * and a reset clears the cache.
 */
package cz.solmetro.sfa.ui.inventory;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Inventory;
import cz.solmetro.sfa.filters.InventoryFilter;

import java.util.List;

public class InventoryLoader  extends AsyncTaskLoader<List<Inventory>> {

    /**
     * The last result passed through deliverResult. It is redelivered on restart and cleared on
     * reset.
     */
    private List<Inventory> _data;

    /**
     * Only the reference is kept, so later edits to the same filter object affect every later
     * load.
     */
    private InventoryFilter _filter;

    public InventoryLoader(Context context, InventoryFilter filter) {
        super(context);
        _filter = filter;
    }

    @Override
    public List<Inventory> loadInBackground() {
        return SfaApp.getInstance().getDao(Inventory.class).getByFilter(_filter);
    }

    @Override
    public void deliverResult(List<Inventory> data) {
        // A result that arrives after the loader has been reset is discarded and never cached.
        if (isReset()) {
            releaseResources(data);

            return;
        }

        List<Inventory> oldData = _data;
        _data = data;

        // While the loader is stopped, the result is only cached; the next onStartLoading delivers
        // it.
        if (isStarted()) {
            super.deliverResult(data);
        }

        if (oldData != null && oldData != data) {
            releaseResources(oldData);
        }
    }

    @Override
    protected void onStartLoading() {
        if (_data != null) {
            deliverResult(_data);
        }

        // takeContentChanged also clears the changed flag, so one content change causes one
        // reload.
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
    public void onCanceled(List<Inventory> data) {
        super.onCanceled(data);

        releaseResources(data);

    }

    private void releaseResources(List<Inventory> data) {
        // For a simple List, there is nothing to do. For something like a Cursor, we
        // would close it here.
    }
}
