/*
 * Column filter carrying a Boolean flag as its value, dispatched to add(NullableFilter).
 */
package cz.solmetro.amber.dao.queryclauses;

import java.sql.SQLException;

public class NullableFilter extends ColumnValueFilter {

    public NullableFilter(String columnName, Boolean value) {
        super(columnName, value);
    }

    public NullableFilter(String tableName, String columnName, Object value) {
        super(tableName, columnName, value);
    }

    @Override
    public Boolean getValue() {
        // Throws ClassCastException if the three-argument constructor was given a value that is
        // not a Boolean.
        return (Boolean)super.getValue();
    }

    @Override
    public <RESULT> void receive(ISelectGenerator<RESULT> generator) throws SQLException {
        generator.add(this);
    }

}
