/*
 * Strict less-than comparison of a column against one value, optionally table-qualified,
 * dispatched to add(LessThanFilter).
 */
package cz.solmetro.amber.dao.queryclauses;

import java.sql.SQLException;

public class LessThanFilter extends ColumnValueFilter {

    public LessThanFilter(String columnName, Object value) {
        super(columnName, value);
    }

    public LessThanFilter(String tableName, String columnName, Object value) {
        super(tableName, columnName, value);
    }

    @Override
    public <RESULT> void receive(ISelectGenerator<RESULT> generator) throws SQLException {
        generator.add(this);
    }

}
