/*
 * Base for filters that compare one column with a list of values.
 */
package cz.solmetro.amber.dao.queryclauses;

import java.util.List;

public abstract class ColumnValuesFilter extends ColumnBasedFilter {
    private List<?> _values;

    public ColumnValuesFilter(String columnName, List<?> values) {
        super(columnName);
        _values = values;
    }

    public ColumnValuesFilter(String tableName, String columnName, List<?> values) {
        super(tableName, columnName);
        _values = values;
    }

    protected List<?> getValues() {
        return _values;
    }

    /**
     * Only a null list is undefined; an empty list still counts as defined here.
     */
    public boolean isDefined() {
        return super.isDefined() && _values != null;
    }
}
