/*
 * Null check filter holding a Boolean flag as its value; the column-only constructor defaults that
 * flag to true.
 */
package cz.solmetro.amber.dao.queryclauses;

import java.sql.SQLException;

public class IsNullFilter extends ColumnValueFilter {

    public IsNullFilter(String columnName, Boolean value) {
        super(columnName, value);
    }

    public IsNullFilter(String tableName, String columnName, Object value) {
        super(tableName, columnName, value);
    }

    public IsNullFilter(String columnName) {
        this(columnName, true);
    }

    @Override
    public Boolean getValue() {
        // Because the table-qualified constructor takes any Object, a non-Boolean value makes this
        // cast throw ClassCastException.
        return (Boolean)super.getValue();
    }

    @Override
    public <RESULT> void receive(ISelectGenerator<RESULT> generator) throws SQLException {
        generator.add(this);
    }

}
