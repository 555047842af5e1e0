/*
 * Describes a SUM aggregate column for a SELECT; the generator renders it as SUM(table.column)
 * with an optional AS alias.
 */
package cz.solmetro.amber.dao.queryclauses;

import cz.solmetro.amber.utils.TextUtils;

import java.sql.SQLException;

public class SumColumnClause implements IClause {

    private final String _tableName;
    private final String _columnName;
    private final String _alias;

    public SumColumnClause(String tableName, String columnName) {
        this(tableName, columnName, "");
    }

    public SumColumnClause(String tableName, String columnName, String alias) {
        _tableName = tableName;
        _columnName = columnName;
        _alias = alias;
    }

    public String getTableName() {
        return _tableName;
    }

    public String getColumnName() {
        return _columnName;
    }

    public String getAlias() {
        return _alias;
    }

    public String getFullName() {
        // An empty table name gives the bare column, e.g. amount, while o gives o.amount.
        return _tableName.isEmpty() ? _columnName : _tableName + "." + _columnName;
    }

    @Override
    public boolean isDefined() {
        // An empty but non-null table name still counts as defined; only the column must be
        // non-empty.
        return _tableName != null && !TextUtils.isEmpty(_columnName);
    }

    @Override
    public <RESULT> void receive(ISelectGenerator<RESULT> generator) throws SQLException {
        generator.add(this);
    }
}
