/*
 * Base for filters on a single column, holding the table and column names that subclasses and
 * generators read.
 */
package cz.solmetro.amber.dao.queryclauses;

import cz.solmetro.amber.utils.TextUtils;

public abstract class ColumnBasedFilter extends FilterClause {
    private final String _tableName;
    private final String _columnName;

    public ColumnBasedFilter(String columnName) {
        this("", columnName);
    }

    public ColumnBasedFilter(String tableName, String columnName) {
        _tableName = tableName;
        _columnName = columnName;
    }

    public String getTableName() {
        return _tableName;
    }

    public String getColumnName() {
        return _columnName;
    }

    /**
     * An empty table name still counts as defined, because only null is rejected. The one-argument
     * constructor relies on this by passing "".
     */
    public boolean isDefined() {
        return _tableName != null && !TextUtils.isEmpty(_columnName);
    }
}
