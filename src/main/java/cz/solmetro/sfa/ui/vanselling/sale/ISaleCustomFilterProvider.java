package cz.solmetro.sfa.ui.vanselling.sale;

import cz.solmetro.sfa.filters.SaleCustomFilter;

/**
 * Interface for components providing custom sale filter.
 */
public interface ISaleCustomFilterProvider {
    /**
     * Returns the filter that sale lists should currently apply.
     */
    SaleCustomFilter getSaleCustomFilter();
}
