/*
 * Turns an array of select clauses and an optional filter into SQL through SqlSelectGenerator,
 * then runs it as a SELECT and returns the open cursor, which the caller must close.
 */
package cz.solmetro.sfa.data;

import android.database.Cursor;

import com.j256.ormlite.stmt.StatementBuilder;

import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.SqlSelectGenerator;

import java.sql.SQLException;

public class DataProvider {
	
	private final IDaoFilter _filter;
	private final IClause[] _selectClauses;
	
	public DataProvider(IClause[] selectClauses, IDaoFilter filter) {
		
		_selectClauses = selectClauses;
		_filter = filter;
	}
		
	public Cursor load() throws SQLException {
		
		String sql = createSelect();
		
		Cursor resultCursor = DbAdapter.getInstance().getDb().getCursor(sql, StatementBuilder.StatementType.SELECT);
		
		return resultCursor;
	}
	
	protected String createSelect() {

		SqlSelectGenerator generator = new SqlSelectGenerator();
		
		try {
			// A null filter still yields a ClauseCollection built from null, so the generator gets
			// no filter clauses. A checked SQLException from generation is rethrown as Android's
			// unchecked SQLException, while load itself can still throw the checked one from
			// getCursor.
			return generator.getSelect(new ClauseCollection(_selectClauses), new ClauseCollection(_filter == null ? null : _filter.getFilter()));
		} catch (SQLException e) {
			throw new android.database.SQLException("DataProvider", e);
		}		
	}
}
