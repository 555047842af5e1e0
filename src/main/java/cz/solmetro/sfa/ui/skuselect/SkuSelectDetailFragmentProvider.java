/*
 * Holds the row list of one SKU's detail and answers lookups on it. The list is built by
 * SkuSelectPromoActionListAdapter.getItemsBySkuAndEntity from the SKU, the entity and the price
 * finder data. The constructor and refreshData share that one path, so the rows always come from
 * the latest arguments, and the position and promo-action lookups all read the current list.
 */
package cz.solmetro.sfa.ui.skuselect;

import android.content.Context;

import cz.solmetro.sfa.entities.CustomerPriceFinderData;
import cz.solmetro.sfa.entities.ISkuSelectable;
import cz.solmetro.sfa.entities.ISkuSelectableItem;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.ui.skuselect.SkuSelectPromoActionListAdapter.AdapterItem;

import java.util.List;
import java.util.UUID;

/**
 * The rows of the SKU detail: the entity's items of one SKU plus one row for each promo action
 * still available for it (see SkuSelectPromoActionListAdapter.getItemsBySkuAndEntity), and lookups
 * by position and by promo action. The context is the hosting screen's.
 */
public class SkuSelectDetailFragmentProvider<ENTITY extends ISkuSelectable<ITEM>, ITEM extends ISkuSelectableItem> {

    /**
     * Replaced as a whole by each refreshData call and never changed in place.
     */
    private List<AdapterItem<ITEM>> items;

    public SkuSelectDetailFragmentProvider(Context context, Sku sku, ENTITY entity, CustomerPriceFinderData priceFinderData) {
        refreshData(sku, entity, priceFinderData);
    }

    /**
     * Builds the rows again, e.g. after an amount was entered and the available actions changed.
     */
    public void refreshData(Sku sku, ENTITY entity, CustomerPriceFinderData priceFinderData) {
        this.items = SkuSelectPromoActionListAdapter.getItemsBySkuAndEntity(sku, entity, priceFinderData);
    }

    public List<AdapterItem<ITEM>> getItems() {
        // Returns the live list reference, so a list obtained before refreshData keeps the old
        // rows.
        return items;
    }

    /**
     * The row at the position, or null when there is none (an empty list or -1 for the summary).
     */
    public AdapterItem<ITEM> getItem(int position) {
        // With three rows, position 2 returns the last row, while position 3 or -1 returns null.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /**
     * The row of the promo action; null selects the base row without an action.
     */
    public AdapterItem<ITEM> getItemByPromoActionId(UUID promoActionId) {
        return SkuSelectPromoActionListAdapter.getItemByPromoActionId(items, promoActionId);
    }

    /**
     * The position of the promo action's row, or null when no row has it.
     */
    public Integer getItemPositionByPromoActionId(UUID promoActionId) {
        return SkuSelectPromoActionListAdapter.getItemPositionByPromoActionId(items, promoActionId);
    }
}
