/*
 * Builds the clauses for cash register optimizations: the base filter's clauses, an equality test
 * on the owning cash register, and the sort clause.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.SortingClause;

import java.util.UUID;

/**
 * Filter for cash register optimizations.
 */
public class CashRegisterOptimizationFilter extends DaoFilterBase {

    public UUID cashRegisterId;
    public SortingClause sorting = getDefaultSorting();

    @Override
    public IClause[] getFilter() {
        return new IClause[]{
                new ClauseCollection(super.getFilter()),
                new EqualFilter("cash_register_id", cashRegisterId),
                sorting
        };
    }

    /**
     * The default is no sorting, so the array's last entry stays null until a caller assigns
     * sorting. As an instance method, it runs from the field initializer.
     */
    public SortingClause getDefaultSorting() {
        return null;
    }
}
