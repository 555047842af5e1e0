/*
 * Less-than-or-equal comparison of a column against a single value, optionally table-qualified,
 * dispatched to add(LessThanOrEqualFilter).
 */
package cz.solmetro.amber.dao.queryclauses;

import java.sql.SQLException;

public class LessThanOrEqualFilter extends ColumnValueFilter {

    public LessThanOrEqualFilter(String columnName, Object value) {
        super(columnName, value);
    }

    public LessThanOrEqualFilter(String tableName, String columnName, Object value) {
        super(tableName, columnName, value);
    }

    @Override
    public <RESULT> void receive(ISelectGenerator<RESULT> generator) throws SQLException {
        generator.add(this);
    }

}
