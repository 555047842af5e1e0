/*
 * Builds, in the background, the collection of SKU pairs for one promo-action instance that feeds
 * the SKU list fragment.
 */
package cz.solmetro.sfa.ui.promoaction;

import android.content.Context;

import cz.solmetro.amber.collections.CollectionBase;
import cz.solmetro.amber.ui.base.ResultLoaderBase;
import cz.solmetro.sfa.entities.PromoActionInstance;
import cz.solmetro.sfa.entities.PromoActionInstanceSku;
import cz.solmetro.sfa.entities.PromoActionSkuPair;
import cz.solmetro.sfa.entities.PromoActionSkuPairCollection;

public class PromoActionInstanceSkuListLoader extends ResultLoaderBase<CollectionBase<PromoActionSkuPair>> {

    private final PromoActionInstance _promoActionInstance;

    public PromoActionInstanceSkuListLoader(Context context, PromoActionInstance promoActionInstance) {
        super(context);
        // Observing PromoActionInstanceSku ties reloads to changes of that entity type, such as
        // the check states the list fragment saves.
        this.setObservedClasses(PromoActionInstanceSku.class);
        _promoActionInstance = promoActionInstance;
    }

    @Override
    protected CollectionBase<PromoActionSkuPair> loadInBackgroundSafe() {
        // Only the instance id is used to build the collection.
        PromoActionSkuPairCollection promoActionInstanceSkus = new PromoActionSkuPairCollection(_promoActionInstance.getId());

        return promoActionInstanceSkus;
    }
}
