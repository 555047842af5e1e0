/*
 * Collection of placement SKU rows, filled by the base class either empty or from a
 * SecondaryPlacementSkuFilter.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.sfa.entities.base.SecondaryPlacementSkuCollectionBase;
import cz.solmetro.sfa.filters.SecondaryPlacementSkuFilter;

public class SecondaryPlacementSkuCollection extends SecondaryPlacementSkuCollectionBase
{	
	private static final long serialVersionUID = 5245984551464416181L;

	public SecondaryPlacementSkuCollection()
	{
		super();
	}
	
	public SecondaryPlacementSkuCollection(SecondaryPlacementSkuFilter filter)
	{
		super(filter);
	}
}
