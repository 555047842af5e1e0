/*
 * Groups several clauses so that a select generator receives them as one unit through its add
 * overload.
 */
package cz.solmetro.amber.dao.queryclauses;

import java.sql.SQLException;

public class ClauseCollection implements IClause {
    private final IClause[] _clauses;

    public ClauseCollection(IClause... clauses) {
        _clauses = clauses;
    }

    public IClause[] getClauses() {
        return _clauses;
    }

    /**
     * Defined when at least one non-null member is defined. A null array, an empty array or
     * all-null members give false.
     */
    public boolean isDefined() {
        if (_clauses == null) {
            return false;
        }

        for (IClause clause : _clauses) {
            if (clause != null && clause.isDefined()) {
                return true;
            }
        }

        return false;
    }

    public <RESULT> void receive(ISelectGenerator<RESULT> generator) throws SQLException {
        generator.add(this);
    }
}
