package cz.solmetro.sfa.ui.businessrequest;

import cz.solmetro.sfa.filters.BusinessRequestListFilter;

/**
 * Rozhraní fragmentu nebo aktivity, která zobrazuje požadavky a umožňuje je filtrovat.
 */
public interface IBusinessRequestListFilterListener {
    /**
     * Must return the filter currently applied to the list.
     */
    BusinessRequestListFilter getFilter();

    void filterList(BusinessRequestListFilter filterData);

    void removeFilteringFromList();
}
