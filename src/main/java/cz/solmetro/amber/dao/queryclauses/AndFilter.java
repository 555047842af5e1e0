/*
 * Combines the given filter clauses under the AND operator of LogicOperatorFilter.
 */
package cz.solmetro.amber.dao.queryclauses;

public class AndFilter extends LogicOperatorFilter {
    public AndFilter(FilterClause... clauses) {
        super(Operator.AND, clauses);
    }
}
