/*
 * Iterable of active org units for the current user, sorted so units the user occupies come first
 * and units the user substitutes fall behind the others.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.filters.OrgUnitFilter;
import cz.solmetro.amber.iterable.Sorted;

public final class AreasForCurrentUser extends OrgUnitsWrap {

	public AreasForCurrentUser() {

		super(
			new Sorted<OrgUnit>(
				( ou1, ou2 ) -> {
					// Occupancy decides first. Only when both or neither unit is occupied does
					// substitution matter, and it pushes the substituted unit later; full ties
					// return 0.
					if(ou1.isOccupiedByCurrentUser() && !ou2.isOccupiedByCurrentUser()) {
						return -1;
					} else if(!ou1.isOccupiedByCurrentUser() && ou2.isOccupiedByCurrentUser()) {
						return 1;
					} else if(ou1.isSubstitutedByCurrentUser() && !ou2.isSubstitutedByCurrentUser()) {
						return 1;
					} else if(!ou1.isSubstitutedByCurrentUser() && ou2.isSubstitutedByCurrentUser()) {
						return -1;
					} else {
						return 0;
					}
				},
				new OrgUnits(
					filter()
				)
			)
		);

	}

	private static OrgUnitFilter filter() {

		OrgUnitFilter result = new OrgUnitFilter();

		result.state = EntityState.Active;
		result.isForCurrentUser = true;

		return result;

	}

}
