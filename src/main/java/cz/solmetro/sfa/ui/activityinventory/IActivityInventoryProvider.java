/*
 * Gives access to the current activity inventory.
 */
package cz.solmetro.sfa.ui.activityinventory;

import cz.solmetro.sfa.entities.ActivityInventory;

public interface IActivityInventoryProvider {
	ActivityInventory getActivityInventory();
}
