/*
 * Column-value filter paired with a hierarchy table name; isDefined requires both the inherited
 * check and a table name TextUtils.isEmpty accepts, and receive routes the filter to
 * add(HierarchyWithParentsFilter) on the generator.
 */
package cz.solmetro.amber.dao.queryclauses;

import cz.solmetro.amber.utils.TextUtils;

import java.sql.SQLException;

public class HierarchyWithParentsFilter extends ColumnValueFilter {

    private final String _hierarchyTableName;

    public HierarchyWithParentsFilter(String columnName, String hierarchyTableName, Object value) {
        super(columnName, value);
        _hierarchyTableName = hierarchyTableName;
    }

    public String getHierarchyTableName() {
        return _hierarchyTableName;
    }

    @Override
    public boolean isDefined() {
        return super.isDefined() && !TextUtils.isEmpty(_hierarchyTableName);
    }

    @Override
    public <RESULT> void receive(ISelectGenerator<RESULT> generator) throws SQLException {
        generator.add(this);
    }

}
