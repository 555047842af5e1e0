/*
 * Shorthand for a LogicOperatorFilter fixed to the OR operator.
 */
package cz.solmetro.amber.dao.queryclauses;

public class OrFilter extends LogicOperatorFilter {

    public OrFilter(FilterClause... clauses) {
        super(Operator.OR, clauses);
    }

}
