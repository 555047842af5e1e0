/*
 * Produces one promo action's SKU list, sorted by SKU name. The list is taken from the promo
 * action itself instead of a filter query. Unlike the other loaders here, it sets no observed
 * classes.
 */
package cz.solmetro.sfa.ui.promoaction;

import android.content.Context;

import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.ui.base.ResultLoaderBase;
import cz.solmetro.sfa.entities.PromoAction;
import cz.solmetro.sfa.entities.PromoActionSku;

public class PromoActionSkuListLoader extends ResultLoaderBase<EntityCollection<PromoActionSku>> {

    private final PromoAction _promoAction;

    public PromoActionSkuListLoader(Context context, PromoAction promoAction) {
        super(context);
        _promoAction = promoAction;
    }

    @Override
    protected EntityCollection<PromoActionSku> loadInBackgroundSafe() {
        EntityCollection<PromoActionSku> promoActionSkus = _promoAction.getPromoActionSkus(PromoActionSku.class);
        // The collection returned is the same one handed to sortBySkuName, and no separate sorted
        // copy is made.
        PromoActionSku.sortBySkuName(promoActionSkus);
        return promoActionSkus;
    }
}
