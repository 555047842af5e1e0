/*
 * Callbacks for applying a trip template filter to a list or clearing it.
 */
package cz.solmetro.sfa.ui.triptemplate;

import cz.solmetro.sfa.filters.TripTemplateFilter;

public interface ITripTemplateFilterListener
{
	void filterList(TripTemplateFilter filter);

	void removeFilteringFromList();
}
