/*
 * Filter for a column greater than or equal to a value. A null value leaves it undefined, and the
 * generator renders it.
 */
package cz.solmetro.amber.dao.queryclauses;

import java.sql.SQLException;

public class GreaterThanOrEqualFilter extends ColumnValueFilter {
    public GreaterThanOrEqualFilter(String columnName, Object value) {
        super(columnName, value);
    }

    public GreaterThanOrEqualFilter(String tableName, String columnName, Object value) {
        super(tableName, columnName, value);
    }

    @Override
    public <RESULT> void receive(ISelectGenerator<RESULT> generator) throws SQLException {
        generator.add(this);
    }
}
