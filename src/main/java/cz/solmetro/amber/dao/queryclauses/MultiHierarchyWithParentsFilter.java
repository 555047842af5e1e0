/*
 * Parents-direction hierarchy filter over a list of UUIDs; it is defined only if the base check
 * passes and the hierarchy table name is not empty per TextUtils.isEmpty.
 */
package cz.solmetro.amber.dao.queryclauses;

import cz.solmetro.amber.utils.TextUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

public class MultiHierarchyWithParentsFilter extends ColumnValueFilter {

    private final String _hierarchyTableName;

    public MultiHierarchyWithParentsFilter(String columnName, String hierarchyTableName, List<UUID> value) {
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

    public List<UUID> getList() {
        // This unchecked cast is sound since the sole constructor accepts only a List<UUID> value.
        return (List<UUID>) getValue();
    }

    @Override
    public <RESULT> void receive(ISelectGenerator<RESULT> generator) throws SQLException {
        generator.add(this);
    }
}
