/*
 * Where clause holding literal SQL text used as is; null text makes it undefined, so it is
 * skipped.
 */
package cz.solmetro.amber.dao;

public class RawWhereClause implements IWhereClause
{
	private String _value;
	
	public RawWhereClause(String value)
	{
		_value = value;
	}
	
	@Override
	public boolean isDefined()
	{
		return _value != null;
	}

	@Override
	public String toSql()
	{
		return _value;
	}
}
