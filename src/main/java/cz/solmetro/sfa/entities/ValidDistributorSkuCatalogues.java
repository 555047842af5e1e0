/*
 * Lazily provides the active SKU catalogues of one distributor that are valid on a given date,
 * sorted by priority. The query is built inside a Value lambda handed to IterableWrap, which
 * controls when it runs.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.iterable.IterableWrap;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.filters.SkuCatalogueFilter;

import java.util.UUID;

public final class ValidDistributorSkuCatalogues extends IterableWrap<SkuCatalogue> {
    public ValidDistributorSkuCatalogues(UUID distributorId, SfaDate date) {
        super((Value<Iterable<SkuCatalogue>>) () -> {
            SkuCatalogueFilter filter = new SkuCatalogueFilter();
            // Filters on the distributor id directly, whereas the customer variant filters on a
            // scope field.
            filter.distributorId = distributorId;
            filter.state = EntityState.Active;
            filter.validForDate = date;
            // With priority sorting, callers can rely on the iteration order.
            filter.sorting = SkuCatalogueFilter.getSortingByPriority();
            return SfaApp.getInstance()
                    .getDao(SkuCatalogue.class)
                    .getByFilter(filter);
        });
    }
}
