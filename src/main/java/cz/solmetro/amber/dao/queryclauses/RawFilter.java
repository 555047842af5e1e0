/*
 * Holds a literal SQL condition that a select generator adds to the WHERE clause as-is.
 */
package cz.solmetro.amber.dao.queryclauses;

import java.sql.SQLException;

public class RawFilter extends FilterClause {

    private final String _filter;
    
    
    public RawFilter(String filter) {
        _filter = filter;
    }
    

    public String getFilter() {
        return _filter;
    }


    /**
     * Only null counts as undefined; an empty string still passes.
     */
    @Override
    public boolean isDefined() {
        return _filter != null;
    }


    /**
     * Dispatches to the generator's raw-filter overload.
     */
    @Override
    public <RESULT> void receive(ISelectGenerator<RESULT> generator) throws SQLException {
        generator.add(this);
    }

    
}
