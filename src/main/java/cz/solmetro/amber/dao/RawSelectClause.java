/*
 * Select column given as a raw SQL expression, which toSql wraps in parentheses and names with the
 * alias, e.g. count(*) and n give (count(*)) AS n.
 */
package cz.solmetro.amber.dao;

public class RawSelectClause implements ISelectClause
{
	private String _columnValue;
	private String _columnAlias;
	
    public RawSelectClause(String columnValue, String columnAlias)
    {
    	_columnValue = columnValue;
    	_columnAlias = columnAlias;
    }
	 
    public String getColumnAlias()
    { 
    	return _columnAlias; 
    }

	@Override
	public String toSql()
	{
		return "(" + _columnValue + ") AS " + _columnAlias;
	}
}
