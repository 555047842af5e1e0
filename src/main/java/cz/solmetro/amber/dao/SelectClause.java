/*
 * Select column written as table.column, optionally rewritten by string modificators and given an
 * alias.
 */
package cz.solmetro.amber.dao;

import android.text.TextUtils;

import cz.solmetro.amber.utils.IStringModificator;

public class SelectClause implements ISelectClause
{
	private String _tableName;
	private String _columnName;
	private String _columnAlias;
	private IStringModificator _modificators[];
	
	public SelectClause(String tableName,
			String columnName,
			String columnAlias,
			IStringModificator... modificators)
	{
		_tableName = tableName;
		_columnName = columnName;
		_columnAlias = columnAlias;
		_modificators = modificators;
	}
	
	public String getTableName()
	{
		return _tableName;
	}
	public String getColumnName()
	{
		return _columnName;
	}
	
	public String getColumnAlias()
	{
		return _columnAlias;
	}
	
	public IStringModificator[] getModificators()
	{
		return _modificators;
	}

	@Override
	public String toSql()
	{
		String baseColumn = getTableName() + "." + getColumnName();
		if (_modificators != null)
		{
			// Each modificator receives the previous one's result, in array order.
			for (IStringModificator or : _modificators)
			{
				baseColumn = or.apply(baseColumn);
			}
		}
		
		// TextUtils.isEmpty treats null and empty alike, so either gives a bare expression; e.g.
		// orders, id, oid gives orders.id AS oid.
		if (TextUtils.isEmpty(getColumnAlias()))
		{
			return baseColumn;
		}

		return baseColumn + " AS " + getColumnAlias();
	}
}
