/*
 * Adds only a sorting clause to the base filter clauses for print report queries.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.SortingClause;

public class PrintReportFilter extends DaoFilterBase {

    public SortingClause sorting;

    public PrintReportFilter() {
        this.sorting = getDefaultSorting();
    }

    /**
     * Returns null, so a new filter has no sorting until a caller assigns one.
     */
    public SortingClause getDefaultSorting() {
        return null;
    }

    @Override
    public IClause[] getFilter() {
        return new IClause[]{
                new ClauseCollection(super.getFilter()),
                sorting,
        };
    }

}
