/*
 * Contract for a WHERE fragment that reports whether it applies before it is rendered as SQL.
 */
package cz.solmetro.amber.dao;

public interface IWhereClause
{
    public boolean isDefined();
    public String toSql();
}
