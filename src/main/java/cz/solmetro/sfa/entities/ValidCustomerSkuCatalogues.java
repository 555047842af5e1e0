/*
 * Lazily provides the active SKU catalogues that are valid on a given date and whose scope
 * includes a given customer, sorted by priority. The filter and the DAO query sit inside a Value
 * lambda passed to IterableWrap, which decides when the lambda is run.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.iterable.IterableWrap;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.filters.SkuCatalogueFilter;

import java.util.UUID;

public final class ValidCustomerSkuCatalogues extends IterableWrap<SkuCatalogue> {
    public ValidCustomerSkuCatalogues(UUID customerId, SfaDate date) {
        super((Value<Iterable<SkuCatalogue>>) () -> {
            SkuCatalogueFilter filter = new SkuCatalogueFilter();
            // The filter uses the customer-scope field, not a direct owner id, so catalogues whose
            // scope includes the customer qualify.
            filter.customerIdInScope = customerId;
            filter.state = EntityState.Active;
            filter.validForDate = date;
            // Priority sorting fixes the order in which callers see the catalogues.
            filter.sorting = SkuCatalogueFilter.getSortingByPriority();
            return SfaApp.getInstance()
                    .getDao(SkuCatalogue.class)
                    .getByFilter(filter);
        });
    }
}
