/*
 * Holds the completion counts, last recurrence date and icon colour for one inventory row.
 */
package cz.solmetro.sfa.ui.inventory;

import java.util.Date;

public class InventoryComplationData
{
	public int storesToCheck;
	
	public int checkedStores;
	
	public Date recurrenceOccuredDate;
	
	public String iconColor;
}
