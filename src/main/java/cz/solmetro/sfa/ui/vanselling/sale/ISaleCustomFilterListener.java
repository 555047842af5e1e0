package cz.solmetro.sfa.ui.vanselling.sale;

import cz.solmetro.sfa.filters.SaleCustomFilter;

/**
 * Interface for listeners reacting on changed Sale custom filter.
 */
public interface ISaleCustomFilterListener {
    /**
     * uiClosed reports whether the filter UI closed with this change.
     */
    void onSaleCustomFilterChanged(SaleCustomFilter filter, boolean uiClosed);
}
