/*
 * Describes one selected column with an optional table name and table alias. It offers the plain,
 * qualified and alias-qualified name forms that a select generator reads after receive hands it
 * over.
 */
package cz.solmetro.amber.dao.queryclauses;

import cz.solmetro.amber.utils.TextUtils;

import java.sql.SQLException;

public class ColumnClause implements IClause {
    private final String _tableName;
    private final String _columnName;
    private final String _alias;

    /**
     * Uses an empty table name, so the column is referenced unqualified.
     */
    public ColumnClause(String columnName) {
        this("", columnName);
    }

    public ColumnClause(String tableName, String columnName) {
        this(tableName, columnName, "");
    }

    public ColumnClause(String tableName, String columnName, String alias) {
        _tableName = tableName;
        _columnName = columnName;
        _alias = alias;
    }

    public String getTableName() {
        return _tableName;
    }

    /**
     * Table "orders" with alias "o" yields "orders o"; without an alias it yields just "orders".
     */
    public String getTableNameWithAlias() {
        return _tableName + (TextUtils.isEmpty(getAlias()) ? "" : " " + getAlias());
    }

    public String getColumnName() {
        return _columnName;
    }

    public String getAlias() {
        return _alias;
    }

    public String getFullName() {
        return _tableName.isEmpty() ? _columnName : _tableName + "." + _columnName;
    }

    /**
     * Prefers the alias as qualifier: alias "o" gives o.id, no alias gives orders.id, and neither
     * gives plain id.
     */
    public String getFullAliasName() {
        String name = TextUtils.isEmpty(getAlias()) ? getTableName() : getAlias();
        return name.isEmpty() ? _columnName : name + "." + _columnName;
    }

    /**
     * Only a null table name fails; an empty one is allowed.
     */
    public boolean isDefined() {
        return _tableName != null && !TextUtils.isEmpty(_columnName);
    }

    public <RESULT> void receive(ISelectGenerator<RESULT> generator) throws SQLException {
        generator.add(this);
    }
}
