/*
 * Filter for a column greater than a value. A null value leaves it undefined, and the generator
 * renders the comparison.
 */
package cz.solmetro.amber.dao.queryclauses;

import java.sql.SQLException;

public class GreaterThanFilter extends ColumnValueFilter {
    public GreaterThanFilter(String columnName, Object value) {
        super(columnName, value);
    }

    public GreaterThanFilter(String tableName, String columnName, Object value) {
        super(tableName, columnName, value);
    }

    @Override
    public <RESULT> void receive(ISelectGenerator<RESULT> generator) throws SQLException {
        generator.add(this);
    }
}
