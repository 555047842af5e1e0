/*
 * Builds clauses that match fiscal journals by number, cash register and acting user, after the
 * base filter's own clauses and before the sorting field. Because getDefaultSorting returns null,
 * no sorting clause is supplied unless a caller assigns one.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.SortingClause;

import java.util.UUID;

public class FiscalJournalFilter extends DaoFilterBase {

	public Integer fiscalJournalNumber;
	public UUID cashRegisterId;
	public UUID actualUserId;
	public SortingClause sorting = getDefaultSorting();
	
	@Override
	public IClause[] getFilter() {
		return new IClause[] { 
				new ClauseCollection(super.getFilter()),
				new EqualFilter("fiscal_journal_number", fiscalJournalNumber),
				new EqualFilter("cash_register_id", cashRegisterId),
				new EqualFilter("actual_user_id", actualUserId),
				sorting,
		};
	}

	public SortingClause getDefaultSorting() {
		return null;
	}
}
