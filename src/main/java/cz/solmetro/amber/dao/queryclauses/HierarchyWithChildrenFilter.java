/*
 * Column-value filter that also carries a hierarchy table name; it counts as defined only when the
 * inherited value check passes and TextUtils.isEmpty does not flag that table name, and receive
 * hands it to the generator's HierarchyWithChildrenFilter overload.
 */
package cz.solmetro.amber.dao.queryclauses;

import cz.solmetro.amber.utils.TextUtils;

import java.sql.SQLException;

public class HierarchyWithChildrenFilter extends ColumnValueFilter {

    private final String _hierarchyTableName;

    public HierarchyWithChildrenFilter(String columnName, String hierarchyTableName, Object value) {
        super(columnName, value);
        _hierarchyTableName = hierarchyTableName;
    }

    public String getHierarchyTableName() {
        return _hierarchyTableName;
    }

    @Override
    public boolean isDefined() {
        return super.isDefined() && !TextUtils.isEmpty(getHierarchyTableName());
    }

    @Override
    public <RESULT> void receive(ISelectGenerator<RESULT> generator) throws SQLException {
        generator.add(this);
    }

}
