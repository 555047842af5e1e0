/*
 * Lazily provides the active items of one SKU catalogue that are valid on a given date. The filter
 * and the DAO call sit in a Value lambda given to IterableWrap, which decides when it runs.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.iterable.IterableWrap;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.filters.SkuCatalogueItemFilter;

import java.util.UUID;

public final class ValidSkuCatalogueItems extends IterableWrap<SkuCatalogueItem> {
    public ValidSkuCatalogueItems(UUID skuCatalogueId, SfaDate date) {
        super((Value<Iterable<SkuCatalogueItem>>) () -> {
            SkuCatalogueItemFilter filter = new SkuCatalogueItemFilter();
            filter.skuCatalogueUid = skuCatalogueId;
            filter.state = EntityState.Active;
            // No sorting is set, unlike the catalogue queries, so items come back in the DAO's
            // default order.
            filter.validForDate = date;
            return SfaApp.getInstance()
                    .getDao(SkuCatalogueItem.class)
                    .getByFilter(filter);
        });
    }
}
