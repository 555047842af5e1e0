/*
 * Typed collection of SecondaryPlacement entities; the filter constructor binds it to the
 * application's SecondaryPlacement DAO, while the no-argument constructor leaves setup to
 * EntityCollection.
 */
package cz.solmetro.sfa.entities.base;

import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.SecondaryPlacement;
import cz.solmetro.sfa.filters.SecondaryPlacementFilter;

public class SecondaryPlacementCollectionBase extends EntityCollection<SecondaryPlacement>
{
	private static final long serialVersionUID = -8227055225582849624L;
	
	public SecondaryPlacementCollectionBase()
	{
	}

	public SecondaryPlacementCollectionBase(SecondaryPlacementFilter filter)
	{
		super(SfaApp.getInstance().getDao(SecondaryPlacement.class), filter);
	}
}
