/*
 * Filters SKU substitutions by the SKU being substituted, the substituting SKU and the state, on
 * top of the base DaoFilterBase clauses. By default it orders by position, ascending.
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

public class SkuSubstitutionFilter extends DaoFilterBase {

    public SortingClause sorting = getDefaultSorting();

    public UUID forSkuId;
    public UUID substitutedBySkuId;
    public EntityState state;

    public SkuSubstitutionFilter() {
    }

    @Override
    public IClause[] getFilter() {

        // The base class's clauses are wrapped into a single ClauseCollection so they can sit
        // alongside this class's own clauses in one array.
        return new IClause[]{
                new ClauseCollection(super.getFilter()),
                new EqualFilter("for_sku_id", this.forSkuId),
                new EqualFilter("substituted_by_sku_id", this.substitutedBySkuId),
                new EqualFilter("state", this.state),
                this.sorting
        };
    }

    // sorting
    public SortingClause getDefaultSorting() {
        // This is an instance method, unlike the static defaults in the sibling filters, and the
        // field initializer calls it for each new filter.
        return new LocalizedColumnSorting("position", SortingDirection.ASC);
    }
}
