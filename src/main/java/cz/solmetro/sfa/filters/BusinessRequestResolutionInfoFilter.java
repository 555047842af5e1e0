/*
 * Builds query clauses for business request resolution infos. It emits the base filter's clauses,
 * an equality test each for code, name and state, and a sort that defaults to localized name
 * ascending. Callers set the public fields, may replace sorting, and read getFilter.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.LocalizedColumnSorting;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.EntityState;

public class BusinessRequestResolutionInfoFilter extends DaoFilterBase {
    public String code;
    public String name;

    public EntityState state;

    public SortingClause sorting = getDefaultSorting();

    @Override
    public IClause[] getFilter() {
        return new IClause[]{
                new ClauseCollection(super.getFilter()),
                new EqualFilter("code", code),
                new EqualFilter("name", name),
                new EqualFilter("state", state),
                sorting
        };
    }

    /**
     * Returns a new clause on every call, so filters never share one sorting instance.
     */
    public static SortingClause getDefaultSorting() {
        return new LocalizedColumnSorting("name", SortingDirection.ASC);
    }
}
