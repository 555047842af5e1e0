/*
 * Base for DAO filters: callers set the public fields, and getFilter turns them into a fixed
 * clause array of id equality, id list, custom clauses and row limit. subQuery flattens another
 * filter's clauses into a SubQueryFilter bound to a column. Server type lookups go to the
 * application singleton, and cloneSafe gives a shallow copy for callers that adjust a filter
 * without touching the original.
 */
package cz.solmetro.amber.dao;

import com.j256.ormlite.dao.Dao;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.FilterClause;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.InFilter;
import cz.solmetro.amber.dao.queryclauses.LimitRows;
import cz.solmetro.amber.dao.queryclauses.SubQueryFilter;
import cz.solmetro.amber.entities.SfaEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class DaoFilterBase implements IDaoFilter,Cloneable
{
    /**
     * Each of these may stay null; getFilter passes them to their clauses unchanged, so null
     * handling is up to each clause type.
     */
    public UUID id;
    public java.util.List<UUID> ids;
    public FilterClause[] custom;
    public Long limitRows;


    @Override
    public IClause[] getFilter() {
        // The array always has four entries in the same order (id, ids, custom, limit), even when
        // every field is null.
        return new IClause[]{new EqualFilter("id",id),new InFilter("id",ids),new ClauseCollection(custom),new LimitRows(limitRows) };
    }

    /**
     * Returns null when subQuery is null or yields no clauses. Otherwise only FilterClause
     * instances survive flattening, so any clause that is neither a FilterClause nor a
     * ClauseCollection is dropped from the subquery.
     */
    public <ENTITY extends SfaEntity> FilterClause subQuery(String columnName, Dao<ENTITY,UUID> dao, String subQueryColumnName, IDaoFilter subQuery)
    {
        FilterClause clause = null;
        if (subQuery != null) {
            IClause[] filter = subQuery.getFilter();

            if (filter != null && filter.length !=0) {
                java.util.List<FilterClause> allFilter = getFilterClauses(filter);

                clause = new SubQueryFilter(columnName, dao, subQueryColumnName, convertFilterClauseToArray(allFilter));
            }
        }
        return clause;
    }

    /**
     * Walks nested ClauseCollections depth-first and keeps the original order. For example, [a,
     * Collection[b, Collection[c]]] becomes [a, b, c] when a, b and c are filter clauses; empty or
     * null nested arrays add nothing.
     */
    private List<FilterClause> getFilterClauses(IClause[] clauses)
    {
        java.util.List<FilterClause> filterClauses = new ArrayList<>();
        for (IClause clause : clauses) {
            if (clause instanceof FilterClause) {
                filterClauses.add((FilterClause) clause);
            }
            if (clause instanceof ClauseCollection) {

                IClause[] cls = ((ClauseCollection) clause).getClauses();

                if (cls != null && cls.length > 0)
                {
                    filterClauses.addAll(getFilterClauses(cls));
                }
            }
        }

        return filterClauses;
    }
    private FilterClause[] convertFilterClauseToArray(List<FilterClause> list){
        FilterClause[] collection = new FilterClause[list.size()];
        list.toArray(collection);
        return collection;
    }

    public <TEntity extends SfaEntity> String getServerType(Class<TEntity> xClass) {
        return this.getApp().getServerType(xClass);
    }

    public <TEntity extends SfaEntity> String getServerType(TEntity entity) {
        return this.getApp().getServerType(entity);
    }

    private Application getApp() {
        return Application.getInstance();
    }

    /**
     * Wraps the checked exception, which cannot occur because this class implements Cloneable, so
     * callers need no try block; the copy shares the ids list and the custom array with the
     * original.
     */
    public DaoFilterBase cloneSafe()
    {
        try
        {
            return (DaoFilterBase) this.clone();
        } catch (CloneNotSupportedException e)
        {
            throw new RuntimeException();
        }

    }
}
