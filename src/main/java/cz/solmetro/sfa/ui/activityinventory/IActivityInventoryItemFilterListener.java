/*
 * Callback contract for screens that filter activity inventory items.
 */
package cz.solmetro.sfa.ui.activityinventory;

import cz.solmetro.sfa.filters.ActivityInventoryItemFilter;

public interface IActivityInventoryItemFilterListener {
	void removeFilteringFromList();
	void filterList(ActivityInventoryItemFilter data);
	ActivityInventoryItemFilter getFilter();
}
