/*
 * Carries raw GROUP BY text, passed to the generator as given rather than as a column object.
 */
package cz.solmetro.amber.dao.queryclauses;

import cz.solmetro.amber.utils.TextUtils;

import java.sql.SQLException;

public class GroupByClause implements IClause {
    private final String _raw;

    public GroupByClause(String column) {
        _raw = column;
    }

    public String getRaw() {
        return _raw;
    }

    /**
     * Null or empty text makes it undefined, so generators can leave the grouping out.
     */
    public boolean isDefined() {
        return !TextUtils.isEmpty(_raw);
    }

    @Override
    public <RESULT> void receive(ISelectGenerator<RESULT> generator) throws SQLException {
        generator.add(this);
    }
}
