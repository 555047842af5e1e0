/*
 * Base for filters that compare one column with a single value.
 */
package cz.solmetro.amber.dao.queryclauses;

public abstract class ColumnValueFilter extends ColumnBasedFilter {
    private final Object _value;

    public ColumnValueFilter(String columnName, Object value) {
        super(columnName);
        _value = value;
    }

    public ColumnValueFilter(String tableName, String columnName, Object value) {
        super(tableName, columnName);
        _value = value;
    }

    public Object getValue() {
        return _value;
    }

    /**
     * A null value makes the filter undefined, so an unset optional criterion can be left out of
     * the query.
     */
    public boolean isDefined() {
        return super.isDefined() && _value != null;
    }
}
