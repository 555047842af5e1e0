/*
 * Builds the clauses for searching financial statements by number, cash register, user, day info,
 * state and a creation cutoff, with the base filter's clauses first and the sorting clause last.
 * Sorting defaults to newest creation time first and is read from the public field at each call,
 * so callers may replace it before querying.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.LessThanFilter;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.sfa.entities.FinancialStatementState;

import java.util.Date;
import java.util.UUID;

public class FinancialStatementFilter extends DaoFilterBase {

	public UUID cashRegisterId;
	public UUID actualUserId;
	public UUID userDayInfoId;
	public String financialStatementNumber;
	public FinancialStatementState state;
	/**
	 * Set through an instance method during construction, so a subclass override of
	 * getDefaultSorting runs before that subclass's own fields are set.
	 */
	public SortingClause sorting = getDefaultSorting();
	public Date createdBefore;
	
	public SortingClause getSortingByCreatedDateDesc() {
		return new SortingClause("create_datetime", SortingDirection.DESC);
	}
	
	@Override
	public IClause[] getFilter() {
		return new IClause[] { 
				new ClauseCollection(super.getFilter()),
				new EqualFilter("financial_statement_number", financialStatementNumber),
				new EqualFilter("cash_register_id", cashRegisterId),
				new EqualFilter("actual_user_id", actualUserId),
				new EqualFilter("user_day_info_id", userDayInfoId),
				new EqualFilter("state", state),
				new LessThanFilter("create_datetime", createdBefore),
				sorting,
		};
	}

	public SortingClause getDefaultSorting() {
		return getSortingByCreatedDateDesc();
	}
}
