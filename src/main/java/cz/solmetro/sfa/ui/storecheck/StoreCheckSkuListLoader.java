/*
 * For one store check id fixed at construction, loads the SKUs in Active state by passing a
 * SkuFilter to an EntityCollection over the app's Sku DAO.
 */
package cz.solmetro.sfa.ui.storecheck;

import android.content.Context;

import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.ui.base.ResultLoaderBase;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.filters.SkuFilter;

import java.util.UUID;

public class StoreCheckSkuListLoader extends ResultLoaderBase<EntityCollection<Sku>> {
    /**
     * Fixed at construction, so a different store check needs a new loader.
     */
    private final UUID _storeCheckId;

    public StoreCheckSkuListLoader(Context context, UUID storeCheckId) {
        super(context);
        this._storeCheckId = storeCheckId;
    }

    @Override
    protected EntityCollection<Sku> loadInBackgroundSafe() {
        SkuFilter filter = new SkuFilter();
        filter.state = EntityState.Active;
        filter.storeCheckId = this._storeCheckId;
        return new EntityCollection<Sku>(SfaApp.getInstance().getDao(Sku.class), filter);
    }
}
