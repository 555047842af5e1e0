/*
 * A filter that imposes no conditions: getFilter always returns an empty clause array.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;

import java.util.ArrayList;
import java.util.List;

public class SalesSkuTypeFilter implements IDaoFilter {

    @Override
    public IClause[] getFilter() {
        // The list is never filled, so the returned array has length zero.
        List<IClause> clauses = new ArrayList<IClause>();
        return clauses.toArray(new IClause[clauses.size()]);
    }
}
