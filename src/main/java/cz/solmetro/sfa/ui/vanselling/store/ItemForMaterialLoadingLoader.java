/*
 * Builds in the background the list of SKUs offered for a material loading, joined with the
 * movement's existing item for each one. The custom filter's fields are copied into a SkuFilter
 * that is limited to active SKUs of the sale and packing types, and the results are then narrowed
 * by whether the movement already includes each SKU. The last delivered list is cached, so a
 * restart of the loader delivers it again without querying.
 */
package cz.solmetro.sfa.ui.vanselling.store;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuMovement;
import cz.solmetro.sfa.entities.SkuMovementItem;
import cz.solmetro.sfa.entities.SkuType;
import cz.solmetro.sfa.filters.SkuFilter;
import cz.solmetro.sfa.ui.vanselling.store.ItemForMaterialLoadingAdapter.AdapterItem;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ItemForMaterialLoadingLoader extends AsyncTaskLoader<List<AdapterItem>> {
    private SkuMovement _movement;
    private ItemForMaterialLoadingCustomFilter _filter;

    /**
     * The last result delivered while started. While it is set, onStartLoading delivers it again
     * without a new query.
     */
    private List<AdapterItem> _items;

    public ItemForMaterialLoadingLoader(Context context, SkuMovement movement, ItemForMaterialLoadingCustomFilter filter) {
        super(context);
        this._movement = movement;
        this._filter = filter;
    }

    @Override
    public List<AdapterItem> loadInBackground() {
        List<AdapterItem> result = new ArrayList<AdapterItem>();

        List<UUID> supportedSkuTypes = new ArrayList<>();
        supportedSkuTypes.add(SkuType.SaleTypeUid);
        supportedSkuTypes.add(SkuType.PackingUid);

        SkuFilter skuFilter = new SkuFilter();
        skuFilter.state = EntityState.Active;
        skuFilter.typeUids = supportedSkuTypes;
        // The filter is read when the load runs, not when the loader is built, so changes made to
        // the shared filter before a forced load are used.
        skuFilter.codeLike = _filter.Code;
        skuFilter.nameLike = _filter.Name;
        skuFilter.hierarchyLevelId = _filter.levelUid;
        skuFilter.categoryUid = _filter.categoryUid;
        skuFilter.brandUid = _filter.brandUid;
        skuFilter.entityTagIds = _filter.entityTagIds;
        skuFilter.sortingMode = _filter.sorting;

        List<Sku> skusByFilter = SfaApp.getInstance().getDao(Sku.class).getByFilter(skuFilter);
        for (Sku sku : skusByFilter) {
            // Null when the movement has no item for this SKU, and that null is also stored in the
            // AdapterItem.
            SkuMovementItem existing = this._movement.getItemForSku(sku.getId());

            // ShowIncluded = true keeps only SKUs with an existing item, false keeps only those
            // without one, and null keeps every SKU.
            if (_filter.ShowIncluded != null && _filter.ShowIncluded && existing == null) {
                // do not show not included items
                continue;
            }

            if (_filter.ShowIncluded != null && !_filter.ShowIncluded && existing != null) {
                // do not show included items
                continue;
            }

            AdapterItem item = new AdapterItem(sku.getId(), existing);
            result.add(item);
        }
        return result;
    }

    @Override
    public void deliverResult(List<AdapterItem> items) {
        // Results that arrive while the loader is not started are dropped and not cached.
        if (isStarted()) {
            _items = items;
            super.deliverResult(items);
        }
    }


    /**
     * Handles a request to start the Loader.
     */
    @Override
    protected void onStartLoading() {
        if (_items != null) {
            // do not reload
            deliverResult(_items);
        } else {
            // no data yet, schedule a load of the data
            forceLoad();
        }
    }
}
