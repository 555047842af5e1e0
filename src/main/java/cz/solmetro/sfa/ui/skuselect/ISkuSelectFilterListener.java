/*
 * Callback that applies a custom filter to a list or removes all filtering.
 */
package cz.solmetro.sfa.ui.skuselect;

import cz.solmetro.sfa.filters.SkuSelectCustomFilter;

public interface ISkuSelectFilterListener {
    void filterList(SkuSelectCustomFilter customFilter);
    void removeFilteringFromList();
}
