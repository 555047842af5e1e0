/*
 * Loads the SKUs matching a given SkuFilter off the main thread and caches the result. When the
 * loader restarts it redelivers the cached list, and it queries again only when content has
 * changed or nothing is cached yet.
 */
package cz.solmetro.sfa.ui.products;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.filters.SkuFilter;

import java.util.List;

public class ProductsLoader extends AsyncTaskLoader<List<Sku>> {
    private SkuFilter mFilter;
    private List<Sku> mData;

    public ProductsLoader(Context context, SkuFilter filter) {
        super(context);
        mFilter = filter;
    }

    @Override
    public List<Sku> loadInBackground() {
        return SfaApp.getInstance().getDao(Sku.class).getByFilter(mFilter);
    }

    @Override
    public void deliverResult(List<Sku> data) {
        // Results that arrive after a reset are dropped.
        if (isReset()) {
            return;
        }
        // Cached even while stopped, so the next start can deliver it without running a query.
        mData = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mData != null) {
            deliverResult(mData);
        }
        if (takeContentChanged() || mData == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        // Cancels any load in progress and drops the cache, so the next start queries again.
        onStopLoading();
        if (mData != null) {
            mData = null;
        }
    }
}
