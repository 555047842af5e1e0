/*
 * Extends the code-table base filter for cash registers with equality tests on register type and
 * owner, appended after the base clauses, which are wrapped as one collection.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.filters.CodeTableBaseFilter;

import java.util.UUID;

/**
 * Filter for cash registers.
 */
public class CashRegisterFilter extends CodeTableBaseFilter {

    public UUID typeId;
    public UUID ownerId;

    @Override
    public IClause[] getFilter() {
        return new IClause[]{
                new ClauseCollection(super.getFilter()),
                new EqualFilter("type_id", typeId),
                new EqualFilter("owner_id", ownerId)
        };
    }

}
