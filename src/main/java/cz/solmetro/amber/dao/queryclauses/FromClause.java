/*
 * Names the table, with an optional alias, that a select reads from.
 */
package cz.solmetro.amber.dao.queryclauses;

import cz.solmetro.amber.utils.TextUtils;

import java.sql.SQLException;

public class FromClause implements IClause {
    private final String _tableName;
    private final String _alias;

    public FromClause(String tableName) {
        this(tableName, "");
    }

    public FromClause(String tableName, String alias) {
        _tableName = tableName;
        _alias = alias;
    }

    public String getTableName() {
        return _tableName;
    }

    public String getAlias() {
        return _alias;
    }

    /**
     * Defined only with a non-empty table name; the alias may be empty, as the one-argument
     * constructor sets it to "".
     */
    public boolean isDefined() {
        return !TextUtils.isEmpty(getTableName());
    }

    public <RESULT> void receive(ISelectGenerator<RESULT> generator) throws SQLException {
        generator.add(this);
    }
}
