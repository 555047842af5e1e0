/*
 * Builds the query clauses for shelf state types. It matches code, state and the present, problem
 * and result flags, can keep only the types linked to one store check, and always adds a fixed
 * two-column sort.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.FilterClause;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.dao.queryclauses.SubQueryFilter;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.StoreCheckShelfStateType;

import java.util.UUID;

public class ShelfStateTypeFilter implements IDaoFilter
{
    public EntityState state;
    public String code;
    public Boolean isPresent;
    public Boolean isProblem;
    public Boolean isResult;
    public UUID storeCheckId;

    @Override
    public IClause[] getFilter()
    {
        // When storeCheckId is set, id is limited to the ShelfStateTypeId values that the
        // StoreCheckShelfStateType database DAO holds for that StoreCheckId. Otherwise that slot
        // of the array is null rather than a clause. The last element always sorts by position
        // ascending and then name ascending, and the false and true flags for each column are
        // passed as given.
        return new IClause[] {
                new EqualFilter("code", code),
                new EqualFilter("state", state),
                new EqualFilter("present", isPresent),
                new EqualFilter("problem", isProblem),
                new EqualFilter("result", isResult),
                storeCheckId == null ? null : new SubQueryFilter<>("id", SfaApp.getInstance().getDao(StoreCheckShelfStateType.class).getDbDao(), "ShelfStateTypeId", new FilterClause[]{ new EqualFilter("StoreCheckId", storeCheckId) }),
                new SortingClause("position", SortingDirection.ASC, false, "name", SortingDirection.ASC, true)
        };
    }
}
