/*
 * Filter that relates a column of the first table to a column of a second table; the generator
 * renders the comparison from the stored names.
 */
package cz.solmetro.amber.dao.queryclauses;

import cz.solmetro.amber.utils.TextUtils;

import java.sql.SQLException;

public class EqualToColumnFilter extends ColumnBasedFilter {
    private final String _secondTableName;
    private final String _secondColumnName;

    /**
     * The first column gets an empty table name, so only the second column carries a table
     * qualifier.
     */
    public EqualToColumnFilter(String columnName, String secondTableName, String secondColumnName) {
        super(columnName);
        _secondTableName = secondTableName;
        _secondColumnName = secondColumnName;
    }

    public String getSecondTableName() {
        return _secondTableName;
    }

    public String getSecondColumnName() {
        return _secondColumnName;
    }

    /**
     * Both second names must be non-empty, which is stricter than the first table name, which may
     * be empty.
     */
    public boolean isDefined() {
        return super.isDefined() && !TextUtils.isEmpty(_secondTableName) && !TextUtils.isEmpty(_secondColumnName);
    }

    @Override
    public <RESULT> void receive(ISelectGenerator<RESULT> generator) throws SQLException {
        generator.add(this);
    }
}
