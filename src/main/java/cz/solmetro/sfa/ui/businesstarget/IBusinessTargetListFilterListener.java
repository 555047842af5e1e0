package cz.solmetro.sfa.ui.businesstarget;

import cz.solmetro.sfa.filters.BusinessTargetFilter;

/**
 * Implemented by lists that own a business target filter and reload their content whenever the
 * filter changes.
 */
public interface IBusinessTargetListFilterListener {
    /**
     * Refresh inner list according filter
     *
     * @param filter
     */
    void filterList(BusinessTargetFilter filter);

    /**
     * Refresh inner list according removing filter
     */
    void removeFilteringFromList();

    /**
     * Get current filter
     *
     * @return filter
     */
    BusinessTargetFilter getFilter();
}
