/*
 * Builds clauses for contact types: the base filter's clauses, an equality test on state, and a
 * sort that defaults to localized name ascending.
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

public class ContactTypeFilter extends DaoFilterBase {
    public EntityState state;

    public SortingClause sorting = getDefaultSorting();

    @Override
    public IClause[] getFilter() {
        return new IClause[]{
                new ClauseCollection(super.getFilter()),
                new EqualFilter("state", state),
                sorting
        };
    }

    /**
     * Delegates to getSortByName, so changing the default means changing only this method; each
     * call yields a new clause.
     */
    public static SortingClause getDefaultSorting() {
        return getSortByName();
    }

    public static SortingClause getSortByName() {
        return new LocalizedColumnSorting("name", SortingDirection.ASC);
    }
}
