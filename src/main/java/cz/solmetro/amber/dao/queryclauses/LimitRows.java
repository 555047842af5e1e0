/*
 * Row-count cap for the query, dispatched to add(LimitRows).
 */
package cz.solmetro.amber.dao.queryclauses;

import java.sql.SQLException;

public class LimitRows implements IClause {

    private final Long _limit;
    
    public LimitRows(Long limit) {
        _limit = limit;
    }

    public Long getLimit() {
        return _limit;
    }

    @Override
    public boolean isDefined() {
        // Only a null limit leaves the clause undefined; zero or negative values still count as
        // defined.
        return _limit != null;
    }

    @Override
    public <RESULT> void receive(ISelectGenerator<RESULT> generator) throws SQLException {
        generator.add(this);
    }

}
