/*
 * Builds two equality clauses that select rows by store check id and shelf state type id, using
 * the capitalised column names StoreCheckId and ShelfStateTypeId.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;

import java.util.UUID;

public class StoreCheckShelfStateTypeFilter extends DaoFilterBase {

    public UUID storeCheckId;

    public UUID shelfStateTypeId;

    @Override
    public IClause[] getFilter() {
        return new IClause[]{
                new EqualFilter("StoreCheckId", this.storeCheckId),
                new EqualFilter("ShelfStateTypeId", this.shelfStateTypeId),
        };
    }
}
