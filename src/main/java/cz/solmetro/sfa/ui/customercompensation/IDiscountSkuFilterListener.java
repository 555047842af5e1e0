/*
 * Callbacks for applying a SkuFilter to a list or clearing it.
 */
package cz.solmetro.sfa.ui.customercompensation;

import cz.solmetro.sfa.filters.SkuFilter;

public interface IDiscountSkuFilterListener {
    void filterList(SkuFilter filter);
    void removeFilteringFromList();
}
