/*
 * Describes a date column to be selected through a format string. It carries an optional table
 * name and alias, which the generator reads after receive hands the clause over.
 */
package cz.solmetro.amber.dao.queryclauses;

import cz.solmetro.amber.utils.TextUtils;

import java.sql.SQLException;

public class FormattedDateColumnClause implements IClause {
    private final String _tableName;
    private final String _columnName;
    private final String _format;
    private final String _alias;

    public FormattedDateColumnClause(String tableName, String columnName, String format) {
        this(tableName, columnName, format, "");
    }

    public FormattedDateColumnClause(String tableName, String columnName, String format, String alias) {
        _tableName = tableName;
        _columnName = columnName;
        _format = format;
        _alias = alias;
    }

    public String getTableName() {
        return _tableName;
    }

    public String getColumnName() {
        return _columnName;
    }

    public String getFormat() {
        return _format;
    }

    public String getAlias() {
        return _alias;
    }

    /**
     * Qualifies the column only when a table name is given: "orders" and "created" give
     * orders.created, while "" gives created.
     */
    public String getFullName() {
        return _tableName.isEmpty() ? _columnName : _tableName + "." + _columnName;
    }

    /**
     * Format and alias are not checked. Only a null table name or an empty column name makes the
     * clause undefined.
     */
    public boolean isDefined() {
        return _tableName != null && !TextUtils.isEmpty(_columnName);
    }

    public <RESULT> void receive(ISelectGenerator<RESULT> generator) throws SQLException {
        generator.add(this);
    }
}
