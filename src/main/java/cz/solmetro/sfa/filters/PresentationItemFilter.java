/*
 * Filters presentation items by state and parent presentation on top of the base filter clauses,
 * sorted by position unless the caller replaces sorting. The class is Serializable, with fixed
 * serialVersionUID.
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

import java.io.Serializable;
import java.util.UUID;

public class PresentationItemFilter extends DaoFilterBase implements Serializable {

    private static final long serialVersionUID = 661752575640518034L;

    public EntityState State;
    public UUID PresentationId;
    public SortingClause sorting;

    /**
     * Sets position sorting on every new instance.
     */
    public PresentationItemFilter() {
        this.sorting = PresentationItemFilter.getDefaultSorting();
    }

    public static SortingClause getDefaultSorting() {
        return getSortByPosition();
    }

    public static SortingClause getSortByPosition() {
        // Position ascending through LocalizedColumnSorting, the same clause type used elsewhere
        // for name columns.
        return new LocalizedColumnSorting("position", SortingDirection.ASC);
    }

    @Override
    public IClause[] getFilter() {
        // Base clauses come first inside a ClauseCollection, then state and presentation equality,
        // then sorting.
        return new IClause[]{
                new ClauseCollection(super.getFilter()),
                new EqualFilter("state", State),
                new EqualFilter("presentation_id", PresentationId),
                sorting,
        };
    }

}
