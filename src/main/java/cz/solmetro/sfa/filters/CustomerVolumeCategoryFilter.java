/*
 * Filters customer volume categories by state on top of the base filter's clauses, ordering them
 * by position ascending unless the public sorting field is replaced.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.EntityState;

public class CustomerVolumeCategoryFilter extends DaoFilterBase
{
    public SortingClause sorting = getDefaultSorting();
    public EntityState state;


    @Override
    public IClause[] getFilter()
    {
        return new IClause[] {
            new ClauseCollection(super.getFilter()),
            new EqualFilter("state", this.state),
            this.sorting };
    }

    /**
     * An instance method, unlike the static defaults of similar filters, so a subclass can
     * override it; it runs while the sorting field is being initialised.
     */
    public SortingClause getDefaultSorting()
    {
        return new SortingClause("position", SortingDirection.ASC);
    }

}
