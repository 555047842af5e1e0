/*
 * Restricts a column to the values returned by a subquery on another DAO's table. The generator
 * selects getSelectColumnName from that table and uses getClauses as the inner conditions. It
 * emits column IN (subquery), or NOT IN when the flag is set. The filter counts as defined only
 * when the base column is defined and at least one inner clause is defined.
 */
package cz.solmetro.amber.dao.queryclauses;

import com.j256.ormlite.dao.Dao;

import cz.solmetro.amber.entities.SfaEntity;

import java.sql.SQLException;
import java.util.UUID;

public class SubQueryFilter<U extends SfaEntity> extends ColumnBasedFilter {
	private Dao<U, UUID> _subDao;
	private String _selectColumnName;
	/**
	 * Passed unchanged to the inner generator inside a ClauseCollection.
	 */
	private IClause[] _clauses;
	private boolean _generateAsNotExists;
	
	public SubQueryFilter(String tableName, String columnName, Dao<U, UUID> subDao, String selectColumnName, IClause... clauses) {
		this(tableName, columnName, subDao, selectColumnName, clauses, false);
	}
	
	public SubQueryFilter(String columnName, Dao<U, UUID> subDao, String selectColumnName, IClause... clauses) {
		this(columnName, subDao, selectColumnName, clauses, false);
	}
	
	public SubQueryFilter(String tableName, String columnName, Dao<U, UUID> subDao, String selectColumnName, IClause[] clauses, boolean generateAsNotExists) {
		super(tableName, columnName);
		_subDao = subDao;
		_selectColumnName = selectColumnName;
		_clauses = clauses;
		_generateAsNotExists = generateAsNotExists;
	}
	
	public SubQueryFilter(String columnName, Dao<U, UUID> subDao, String selectColumnName, IClause[] clauses, boolean generateAsNotExists) {
		super(columnName);
		_subDao = subDao;
		_selectColumnName = selectColumnName;
		_clauses = clauses;
		_generateAsNotExists = generateAsNotExists;
	}

	public Dao<U, UUID> getSubDao() {
		return _subDao;
	}

    public String getSelectColumnName() {
		return _selectColumnName;
	}
	
	public IClause[] getClauses() {
		return _clauses;
	}
	
	public boolean getGenerateAsNotExists() {
		return _generateAsNotExists;
	}
	
	@Override
	public boolean isDefined() {
		return super.isDefined() && isClauseDefined();
	}
	
	private boolean isClauseDefined() {
		// A null or all-undefined clause array makes the whole filter undefined, so the generator
		// skips it instead of emitting an unconditioned subquery.
		if (_clauses == null) return false;
		for (IClause clause : _clauses) {
			if (clause != null && clause.isDefined()) return true;
		}
		return false;
	}
	
	@Override
	public <RESULT> void receive(ISelectGenerator<RESULT> generator) throws SQLException {
		generator.add(this);
	}

}
