/*
 * Groups clauses under a default table name, which the generator applies to child clauses with an
 * empty table name while it processes them.
 */
package cz.solmetro.amber.dao.queryclauses;

import java.sql.SQLException;

public class TableClauseCollection extends ClauseCollection {
	private final String _tableName;
	
	public TableClauseCollection(String tableName, IClause[] clauses) {
		super(clauses);
		_tableName = tableName;
	}
	
	public String getTableName() {
		return _tableName;
	}
	

	@Override
	public <RESULT> void receive(ISelectGenerator<RESULT> generator) throws SQLException {
		generator.add(this);		
	}

}
