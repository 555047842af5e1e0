/*
 * Not-null check filter whose value is a Boolean flag; the single-argument constructor sets that
 * flag to true.
 */
package cz.solmetro.amber.dao.queryclauses;

import java.sql.SQLException;

public class IsNotNullFilter extends ColumnValueFilter {

    public IsNotNullFilter(String columnName, Boolean value) {
        super(columnName, value);
    }

    public IsNotNullFilter(String tableName, String columnName, Object value) {
        super(tableName, columnName, value);
    }

    public IsNotNullFilter(String columnName) {
        this(columnName, true);
    }

    @Override
    public Boolean getValue() {
        // The three-argument constructor accepts any Object, so a value that is not a Boolean
        // makes this cast throw ClassCastException.
        return (Boolean)super.getValue();
    }

    @Override
    public <RESULT> void receive(ISelectGenerator<RESULT> generator) throws SQLException {
        generator.add(this);
    }

}
