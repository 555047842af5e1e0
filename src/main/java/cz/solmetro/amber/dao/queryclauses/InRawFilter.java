/*
 * Filter comparing a column with raw SQL text rather than a value list; the generator reads that
 * SQL through getInnerSql.
 */
package cz.solmetro.amber.dao.queryclauses;

import cz.solmetro.amber.Text;

import java.sql.SQLException;

public class InRawFilter extends ColumnBasedFilter {

    private final Text innerSql;

    public InRawFilter(String columnName, Text innerSql) {
        this("", columnName, innerSql);
    }

    public InRawFilter(String tableName, String columnName, Text innerSql) {
        super(tableName, columnName);
        this.innerSql = innerSql;
    }

    @Override
    public <RESULT> void receive(ISelectGenerator<RESULT> generator) throws SQLException {
        generator.add(this);
    }

    public String getInnerSql() {
        // Any exception from Text.asString, including a NullPointerException when innerSql is
        // null, is rethrown wrapped in a RuntimeException, so this getter declares no checked
        // exceptions.
        try {
            return this.innerSql.asString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
