/*
 * Collection of secondary placements whose two constructors call the base, either without a filter
 * or with a SecondaryPlacementFilter. All behaviour lives in the base class.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.sfa.entities.base.SecondaryPlacementCollectionBase;
import cz.solmetro.sfa.filters.SecondaryPlacementFilter;

public class SecondaryPlacementCollection extends SecondaryPlacementCollectionBase
	{

	private static final long serialVersionUID = -2639135087356872447L;

	public SecondaryPlacementCollection()
		{
		super();
		}

	public SecondaryPlacementCollection(SecondaryPlacementFilter filter)
		{
		super(filter);
		}

	}
