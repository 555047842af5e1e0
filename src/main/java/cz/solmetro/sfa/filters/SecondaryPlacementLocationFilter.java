/*
 * Code-table filter for secondary placement locations, ordered by position and then by name, with
 * a preset that keeps only active entries.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.filters.CodeTableBaseFilter;

public class SecondaryPlacementLocationFilter extends CodeTableBaseFilter {

    @Override
    public SortingClause getDefaultSorting() {
        return getSortByPositionName();
    }

    /**
     * Position ascending, then name ascending as a tie-break.
     */
    public SortingClause getSortByPositionName() {
        return new SortingClause("position", SortingDirection.ASC, false, "name", SortingDirection.ASC, true);
    }

    /**
     * Sets only state to Active; other base criteria keep their defaults.
     */
    public static SecondaryPlacementLocationFilter getDefault(){
        SecondaryPlacementLocationFilter secondaryPlacementLocationFilter = new SecondaryPlacementLocationFilter();
        secondaryPlacementLocationFilter.state = EntityState.Active;
        return secondaryPlacementLocationFilter;

    }
}
