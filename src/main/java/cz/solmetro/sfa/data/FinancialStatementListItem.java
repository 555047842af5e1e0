/*
 * Describes one row of the financial statement list. ItemClauseProvider supplies the clauses that
 * a clause-based query builder such as DataProvider can run: the table, four columns, and newest
 * statement date first. CursorConvertor then maps each resulting row into an immutable item by
 * column position, so both nested classes must list the columns in the same order.
 */
package cz.solmetro.sfa.data;

import android.database.Cursor;

import cz.solmetro.amber.collections.ICursorConvertor;
import cz.solmetro.amber.dao.queryclauses.ColumnClause;
import cz.solmetro.amber.dao.queryclauses.FromClause;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDefinition;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.utils.EnumUtils;
import cz.solmetro.sfa.entities.FinancialStatementState;

import java.util.UUID;

public class FinancialStatementListItem {
	
	private final UUID _id;
	private final String _financialStatementNumber;
	private final SfaDate _statementDate;
	private final FinancialStatementState _state;
	
	public FinancialStatementListItem(UUID id, String financialStatementNumber, SfaDate statementDate, FinancialStatementState state) {
		
		_id = id;
		_financialStatementNumber = financialStatementNumber;
		_statementDate = statementDate;
		_state = state;
	} 
	
	public UUID getId() {
		return _id;
	}

	public String getFinancialStatementNumber() {
		return _financialStatementNumber;
	}

	public SfaDate getStatementDate() {
		return _statementDate;
	}

	public FinancialStatementState getState() {
		return _state;
	}

	public static class CursorConvertor implements ICursorConvertor<FinancialStatementListItem> {

		@Override
		public FinancialStatementListItem convert(Cursor cursor) {
			
			// Positions 0 to 3 follow the ColumnClause order in getSelectClauses. They are the id
			// as UUID text, the number, the date as a long wrapped in SfaDate, and the state text
			// mapped to the enum by EnumUtils. Reordering the clauses without changing these
			// indexes would misread every row, and an id that is not UUID text makes fromString
			// throw.
			UUID id = UUID.fromString(cursor.getString(0));
			String financialStatementNumber = cursor.getString(1);
			SfaDate statementDate = new SfaDate(cursor.getLong(2));
			FinancialStatementState state = 
					EnumUtils.valueToEnum(FinancialStatementState.class, cursor.getString(3));
			
			return new FinancialStatementListItem(id, financialStatementNumber, statementDate, state);
		}	
	}
	
	public static class ItemClauseProvider {
		
		public IClause[] getSelectClauses() {
			
			// FromClause names the table the columns come from, and the SortingClause orders rows
			// by statement_date descending, so the latest statement comes first.
			return new IClause[] {
					new FromClause("tblFinancialStatement"),
					new ColumnClause("tblFinancialStatement", "id"),
					new ColumnClause("tblFinancialStatement", "financial_statement_number"),
					new ColumnClause("tblFinancialStatement", "statement_date"),
					new ColumnClause("tblFinancialStatement", "state"),
					new SortingClause(new SortingDefinition("tblFinancialStatement", "statement_date", SortingDirection.DESC))
			};
		}
	}
}
