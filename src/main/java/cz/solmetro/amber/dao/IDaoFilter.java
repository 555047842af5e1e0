/*
 * Contract for anything that can express itself as an array of query clauses for DAO filtering.
 */
package cz.solmetro.amber.dao;

import cz.solmetro.amber.dao.queryclauses.IClause;

public interface IDaoFilter
{
    public IClause[] getFilter();
}
