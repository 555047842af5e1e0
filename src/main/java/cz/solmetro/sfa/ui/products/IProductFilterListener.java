/*
 * Callback contract through which a product list applies a SKU filter or drops it.
 */
package cz.solmetro.sfa.ui.products;

import cz.solmetro.sfa.filters.SkuFilter;

public interface IProductFilterListener {

    void filterList(SkuFilter filter);

    void removeFilteringFromList();

}
