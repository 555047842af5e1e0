/*
 * Org units made of the occupied areas followed by the substituted areas, in that order.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.iterable.Joined;

public final class OwnedAreas extends OrgUnitsWrap
{

    public OwnedAreas()
    {
        super(new Joined<OrgUnit>(new OccupiedAreas(), new SubstitedAreas()));
    }
}
