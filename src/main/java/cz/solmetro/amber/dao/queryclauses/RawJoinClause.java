/*
 * Holds literal join SQL and the join operator, which defaults to INNER. The OrmLite select
 * builder accepts this clause but ignores it.
 */
package cz.solmetro.amber.dao.queryclauses;

import cz.solmetro.amber.utils.TextUtils;

import java.sql.SQLException;

public class RawJoinClause implements IClause {

    private final JoinOperator _operator;
    private final String _raw;


    /**
     * Uses INNER as the join operator.
     */
    public RawJoinClause(String raw) {
        this(JoinOperator.INNER, raw);
    }


    public RawJoinClause(JoinOperator operator, String raw) {
        _operator = operator;
        _raw = raw;
    }


    public JoinOperator getOperator() {
        return _operator;
    }


    public String getRaw() {
        return _raw;
    }


    /**
     * A null or empty raw string makes the clause undefined, so it is skipped before dispatch.
     */
    @Override
    public boolean isDefined() {
        return !TextUtils.isEmpty(_raw);
    }


    /**
     * Dispatches to the generator's raw-join overload.
     */
    @Override
    public <RESULT> void receive(ISelectGenerator<RESULT> generator) throws SQLException {
        generator.add(this);
    }

}
