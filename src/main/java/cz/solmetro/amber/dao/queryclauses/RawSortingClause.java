/*
 * Holds a literal ORDER BY expression that a select generator passes through unchanged. It is
 * applied only when it is not empty.
 */
package cz.solmetro.amber.dao.queryclauses;

import cz.solmetro.amber.utils.TextUtils;

import java.io.Serializable;
import java.sql.SQLException;

public class RawSortingClause implements IClause, Serializable {

    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 1L;

    
    private final String _sql;
    
    
    public RawSortingClause(String sql) {
        _sql = sql;
    }    
    
    
    /**
     * Undefined for a null or empty SQL string, which keeps an empty ORDER BY from being emitted.
     */
    @Override
    public boolean isDefined() {
        return !TextUtils.isEmpty(_sql);
    }

    
    public String getSql() {
        return _sql;
    }
    
    
    /**
     * Dispatches to the generator's raw-sorting overload.
     */
    @Override
    public <RESULT> void receive(ISelectGenerator<RESULT> generator) throws SQLException {
        generator.add(this);
    }
    
}
