/*
 * Base for filter clauses, with a null-tolerant check of whether a clause is defined.
 */
package cz.solmetro.amber.dao.queryclauses;

public abstract class FilterClause implements IClause {
    public static boolean isFilterDefined(FilterClause clause) {
        return clause != null && clause.isDefined();
    }
}
