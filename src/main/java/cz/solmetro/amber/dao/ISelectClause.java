/*
 * Contract for an item in a select list, rendered as SQL together with its column alias.
 */
package cz.solmetro.amber.dao;

public interface ISelectClause
{
    public String toSql();

    public String getColumnAlias();

}
