/*
 * Turns the public fields a caller sets into query clauses for business request categories. The
 * base filter's own clauses come first, wrapped as one collection. Then there is one equality test
 * per field and the sort clause last. Callers fill the fields and read getFilter, and no other
 * state is kept.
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

import java.util.UUID;

public class BusinessRequestCategoryFilter extends DaoFilterBase {
    public String code;
    public String name;

    public EntityState state;
    public UUID parentId;

    /**
     * Each instance gets its own fresh clause, by localized name ascending, and a caller may
     * replace it.
     */
    public SortingClause sorting = getDefaultSorting();

    @Override
    public IClause[] getFilter() {
        return new IClause[]{
                new ClauseCollection(super.getFilter()),
                new EqualFilter("code", code),
                new EqualFilter("name", name),
                new EqualFilter("state", state),
                new EqualFilter("parent_id", parentId),
                sorting
        };
    }

    public static SortingClause getDefaultSorting() {
        return new LocalizedColumnSorting("name", SortingDirection.ASC);
    }
}
