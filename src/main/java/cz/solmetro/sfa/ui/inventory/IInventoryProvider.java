/*
 * Lets a fragment obtain the current inventory from an enclosing activity or fragment.
 */
package cz.solmetro.sfa.ui.inventory;

import cz.solmetro.sfa.entities.Inventory;

public interface IInventoryProvider
{
	Inventory getInventory();
}
