/*
 * Filter matching a column against a list of values; the two constructors differ only in whether a
 * table name qualifies the column, and receive routes to add(InFilter).
 */
package cz.solmetro.amber.dao.queryclauses;

import java.sql.SQLException;
import java.util.List;

public class InFilter extends ColumnValuesFilter {

    public InFilter(String columnName, List<?> value) {
        super(columnName, value);
    }

    public InFilter(String tableName, String columnName, List<?> value) {
        super(tableName, columnName, value);
    }

    @Override
    public <RESULT> void receive(ISelectGenerator<RESULT> generator) throws SQLException {
        generator.add(this);
    }

}
