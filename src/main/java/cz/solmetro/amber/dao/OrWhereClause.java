/*
 * Groups where clauses into one parenthesised OR term that can stand beside other ANDed clauses.
 */
package cz.solmetro.amber.dao;

import java.util.List;

public class OrWhereClause implements IWhereClause
{
	private List<IWhereClause> _clauses;
	
	public OrWhereClause(List<IWhereClause> clauses)
	{
		_clauses = clauses;
	}
	
	@Override
	public boolean isDefined()
	{
		// Defined only if at least one child is defined.
		if (_clauses == null)
		{
			return false;
		}
		
		for (IWhereClause wc : _clauses)
		{
			if (wc.isDefined())
			{
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public String toSql()
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append("(");
		
		boolean first = true;
		for (IWhereClause wc : _clauses)
		{
			// Undefined children are skipped, so a, undefined, b gives (a OR b).
			if (!wc.isDefined())
			{
				continue;
			}
			
			if (!first)
			{
				sb.append(" OR ");				
			}
			first = false;
			
			sb.append(wc.toSql());
		}
		
		sb.append(")");
		
		return sb.toString();
	}
}
