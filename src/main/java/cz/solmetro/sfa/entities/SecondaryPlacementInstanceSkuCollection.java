/*
 * Collection of instance SKU rows, filled by the base class either empty, from a filter, or for
 * one placement instance from a set of placement SKUs.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.sfa.entities.base.SecondaryPlacementInstanceSkuCollectionBase;
import cz.solmetro.sfa.filters.SecondaryPlacementInstanceSkuFilter;

public class SecondaryPlacementInstanceSkuCollection extends SecondaryPlacementInstanceSkuCollectionBase
{
	public SecondaryPlacementInstanceSkuCollection()
	{
		super();
	}
	
	public SecondaryPlacementInstanceSkuCollection(SecondaryPlacementInstanceSkuFilter filter)
	{
		super(filter);
	}
	
	/**
	 * Seeds rows for this instance from the given placement SKUs; building them is done by the
	 * base class.
	 */
	public SecondaryPlacementInstanceSkuCollection(SecondaryPlacementInstance secondaryPlacementInstance, SecondaryPlacementSkuCollection skus)
	{
		super(secondaryPlacementInstance, skus);
	}
}
