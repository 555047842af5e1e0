/*
 * Column-equals-value filter. The generator's add overload for this type produces the SQL, and a
 * null value leaves it undefined.
 */
package cz.solmetro.amber.dao.queryclauses;

import java.sql.SQLException;

public class EqualFilter extends ColumnValueFilter {
    public EqualFilter(String columnName, Object value) {
        super(columnName, value);
    }

    public EqualFilter(String tableName, String columnName, Object value) {
        super(tableName, columnName, value);
    }

    @Override
    public <RESULT> void receive(ISelectGenerator<RESULT> generator) throws SQLException {
        generator.add(this);
    }
}
