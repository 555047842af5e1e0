/*
 * Filter holding a text value to search for in a column; the generator's add overload for this
 * type decides the SQL.
 */
package cz.solmetro.amber.dao.queryclauses;

import java.sql.SQLException;

public class FullTextFilter extends ColumnValueFilter {
    public FullTextFilter(String tableName, String columnName, String value) {
        super(tableName, columnName, value);
    }

    public FullTextFilter(String columnName, String value) {
        super(columnName, value);
    }

    @Override
    public <RESULT> void receive(ISelectGenerator<RESULT> generator) throws SQLException {
        generator.add(this);
    }
}
