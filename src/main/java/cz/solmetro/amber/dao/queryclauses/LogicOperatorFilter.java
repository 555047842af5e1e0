/*
 * Combines child filters under AND or OR; the generator reads the operator and the children
 * through the getters.
 */
package cz.solmetro.amber.dao.queryclauses;

import java.sql.SQLException;

public class LogicOperatorFilter extends FilterClause {

    public static enum Operator {
        AND,
        OR
    }

    private final Operator _operator;
    private FilterClause[] _clauses;

    public LogicOperatorFilter(Operator operator, FilterClause... clauses) {
        _operator = operator;
        // The varargs array is stored as passed, not copied, so later changes to it show through.
        _clauses = clauses;
    }

    public Operator getOperator() {
        return _operator;
    }

    public FilterClause[] getClauses() {
        return _clauses;
    }

    protected void setClauses(FilterClause[] value) {
        _clauses = value;
    }

    @Override
    public boolean isDefined() {
        // Defined when at least one child passes FilterClause.isFilterDefined; a null or empty
        // array, or all children undefined, yields false.
        if(_clauses == null) {
            return false;
        }

        for(FilterClause clause : _clauses) {
            if(FilterClause.isFilterDefined(clause)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public <RESULT> void receive(ISelectGenerator<RESULT> generator) throws SQLException {
        generator.add(this);
    }

}
