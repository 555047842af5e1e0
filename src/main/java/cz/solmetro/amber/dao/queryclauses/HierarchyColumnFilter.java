/*
 * Filter that relates a column to a column of a second table through a named hierarchy table. The
 * generator turns the stored names into SQL when receive hands the filter over.
 */
package cz.solmetro.amber.dao.queryclauses;

import cz.solmetro.amber.utils.TextUtils;

import java.sql.SQLException;

public class HierarchyColumnFilter extends ColumnBasedFilter {
    private final String _secondTableName;
    private final String _secondColumnName;
    private final String _hierarchyTableName;

    /**
     * The first column gets an empty table name, so it is not table-qualified.
     */
    public HierarchyColumnFilter(String columnName, String secondTableName, String secondColumnName, String hierarchyTableName) {
        super(columnName);
        _secondTableName = secondTableName;
        _secondColumnName = secondColumnName;
        _hierarchyTableName = hierarchyTableName;
    }

    public String getSecondTableName() {
        return _secondTableName;
    }

    public String getSecondColumnName() {
        return _secondColumnName;
    }

    public String getHierarchyTableName() {
        return _hierarchyTableName;
    }

    /**
     * All three extra names must be non-empty, while the first column's table name may be empty.
     */
    public boolean isDefined() {
        return super.isDefined() && !TextUtils.isEmpty(getSecondTableName()) && !TextUtils.isEmpty(getSecondColumnName()) && !TextUtils.isEmpty(getHierarchyTableName());
    }

    @Override
    public <RESULT> void receive(ISelectGenerator<RESULT> generator) throws SQLException {
        generator.add(this);
    }
}
