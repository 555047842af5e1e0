/*
 * Negated list-membership filter; unlike InFilter it has no table-qualified constructor, and it
 * dispatches to add(NotInFilter).
 */
package cz.solmetro.amber.dao.queryclauses;

import java.sql.SQLException;
import java.util.List;

public class NotInFilter extends ColumnValuesFilter {

    public NotInFilter(String columnName, List<?> value) {
        super(columnName, value);
    }

    @Override
    public <RESULT> void receive(ISelectGenerator<RESULT> generator) throws SQLException {
        generator.add(this);
    }

}
