package cz.solmetro.sfa.ui.activitysku;

import cz.solmetro.sfa.filters.ActivitySkuFilter;

/**
 * Callers switch between a filtered and an unfiltered list through these two methods.
 */
public interface IActivitySkuFilterListener {
    /**
     * Nastaví filtr
     * @param filter - finální podoba filtru, na kterou doporučujeme prohledávat
     */
    void filterList(ActivitySkuFilter filter);

    /**
     * Zruší zfiltrování
     */
    void removeFilteringFromList();
}
