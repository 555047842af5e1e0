/*
 * Requests a row-count column in a select, optionally named by an alias that defaults to "".
 */
package cz.solmetro.amber.dao.queryclauses;

import java.sql.SQLException;

public class CountColumnClause implements IClause {
    private final String _alias;

    public CountColumnClause() {
        this("");
    }

    public CountColumnClause(String alias) {
        _alias = alias;
    }

    public String getAlias() {
        return _alias;
    }

    public <RESULT> void receive(ISelectGenerator<RESULT> generator) throws SQLException {
        generator.add(this);
    }

    /**
     * Always defined, since it needs no table or column name.
     */
    public boolean isDefined() {
        return true;
    }
}
