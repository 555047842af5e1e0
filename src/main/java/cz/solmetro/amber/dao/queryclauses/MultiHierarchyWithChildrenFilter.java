/*
 * Hierarchy filter taking a list of UUIDs instead of a single value; defined only when the
 * inherited check passes and TextUtils.isEmpty does not flag the hierarchy table name.
 */
package cz.solmetro.amber.dao.queryclauses;

import cz.solmetro.amber.utils.TextUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

public class MultiHierarchyWithChildrenFilter extends ColumnValueFilter {

    private final String _hierarchyTableName;

    public MultiHierarchyWithChildrenFilter(String columnName, String hierarchyTableName, List<UUID> value) {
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

    public List<UUID> getList() {
        // Unchecked cast that holds because the only constructor takes a List<UUID> as the value.
        return (List<UUID>) getValue();
    }

    @Override
    public <RESULT> void receive(ISelectGenerator<RESULT> generator) throws SQLException {
        generator.add(this);
    }

}
