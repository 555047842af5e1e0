/*
 * Inequality filter on a column against one value, optionally table-qualified, dispatched to
 * add(NotEqualFilter).
 */
package cz.solmetro.amber.dao.queryclauses;

import java.sql.SQLException;

public class NotEqualFilter extends ColumnValueFilter {

    public NotEqualFilter(String columnName, Object value) {
        super(columnName, value);
    }

    public NotEqualFilter(String tableName, String columnName, Object value) {
        super(tableName, columnName, value);
    }

    @Override
    public <RESULT> void receive(ISelectGenerator<RESULT> generator) throws SQLException {
        generator.add(this);
    }

}
