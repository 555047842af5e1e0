/*
 * Turns a set of query clause objects into an ORMLite QueryBuilder for one DAO. Each clause calls
 * back the matching add overload, which adds columns, limits and ordering to the builder or pushes
 * a condition onto a shared Where. The Where is created lazily, and a counter of top-level
 * conditions lets getSelect join them all with AND at the end. Logical groups raise a nesting
 * level so that their inner conditions are not counted, and only the combined group counts. Clause
 * kinds this builder cannot express are accepted and ignored.
 */
package cz.solmetro.amber.dao.queryclauses;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.StringBuilderEx;
import cz.solmetro.amber.utils.TextUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class OrmLiteSelectBuilder<T extends SfaEntity> implements ISelectGenerator<QueryBuilder<T, UUID>> {


    /**
     * Query builder obtained from the DAO in the constructor; getSelect returns this same
     * instance.
     */
    private QueryBuilder<T, UUID> _builder;
    /**
     * Number of conditions pushed at nesting level zero since the last joinWheres; getSelect joins
     * them with AND.
     */
    private int _conditionCount;
    /**
     * Depth of logical groups currently being expanded; while above zero, getPreparedWhere does
     * not count conditions.
     */
    private int _innerClauses;
    /**
     * Where created on the first filter and shared by all later filters, so every condition lands
     * in one WHERE clause.
     */
    private Where<T, UUID> _where;



    /**
     * Throws IllegalArgumentException for a null DAO, so _builder is never null afterwards.
     */
    public OrmLiteSelectBuilder(Dao<T, UUID> dao) {
        if (dao == null)
            throw new IllegalArgumentException();

        _builder = dao.queryBuilder();
    }


    /**
     * Skips null or undefined clauses and dispatches the rest to this generator. It then ANDs the
     * counted top-level conditions together. A null array returns the builder without touching its
     * WHERE.
     */
    public QueryBuilder<T, UUID> getSelect(IClause... clauses) throws SQLException {
        if (clauses != null) {
            for(IClause clause : clauses) {
                if ((clause != null) && (clause.isDefined()))
                    clause.receive(this);
            }
            // Without this join, several top-level conditions would stay as separate entries and
            // not form one WHERE expression.
            joinWheres();
        }

        return _builder;
    }


    @Override
    public void add(ColumnClause clause) throws SQLException {
        _builder.selectColumns(clause.getFullName());
    }


    @Override
    public void add(RawColumnClause clause) throws SQLException {
        _builder.selectColumns(clause.getSql());
    }


    @Override
    public void add(CountColumnClause clause) throws SQLException {

    }


    @Override
    public void add(SumColumnClause clause) throws SQLException {
    }


    @Override
    public void add(FormattedDateColumnClause clause) throws SQLException {
    }


    @Override
    public void add(EqualFilter filter) throws SQLException {
        getPreparedWhere().eq(filter.getColumnName(), filter.getValue());
    }


    @Override
    public void add(NotEqualFilter filter) throws SQLException {
        getPreparedWhere().ne(filter.getColumnName(), filter.getValue());
    }


    @Override
    public void add(EqualToColumnFilter filter) throws SQLException {
        getPreparedWhere().raw(filter.getColumnName() + " = " + filter.getSecondTableName() + "." + filter.getSecondColumnName());
    }


    @Override
    public void add(LikeFilter filter) throws SQLException {
        // The filter's format string wraps the value into the LIKE pattern, so the wildcards come
        // from the format and not from the value.
        getPreparedWhere().like(filter.getColumnName(), String.format(filter.getFormat(), filter.getValue()));
    }


    @Override
    public void add(NotLikeFilter filter) throws SQLException {
        // getPreparedWhere counts a condition on every call, so it is called once and kept in a
        // local. not() then wraps the like condition just pushed.
        Where<T, UUID> preparedWhere = getPreparedWhere();
        preparedWhere.not(preparedWhere.like(filter.getColumnName(), String.format(filter.getFormat(), filter.getValue())));
    }


    @Override
    public void add(GreaterThanFilter filter) throws SQLException {
        getPreparedWhere().gt(filter.getColumnName(), filter.getValue());
    }


    @Override
    public void add(GreaterThanOrEqualFilter filter) throws SQLException {
        getPreparedWhere().ge(filter.getColumnName(), filter.getValue());
    }


    @Override
    public void add(LessThanFilter filter) throws SQLException {
        getPreparedWhere().lt(filter.getColumnName(), filter.getValue());
    }


    @Override
    public void add(LessThanOrEqualFilter filter) throws SQLException {
        getPreparedWhere().le(filter.getColumnName(), filter.getValue());
    }


    @Override
    public void add(InFilter filter) throws SQLException {
        getPreparedWhere().in(filter.getColumnName(), filter.getValues());
    }


    @Override
    public void add(NotInFilter filter) throws SQLException {
        // Same single-call pattern as NotLikeFilter: one counted condition, negated as a whole.
        Where<T, UUID> preparedWhere = getPreparedWhere();
        preparedWhere.not(preparedWhere.in(filter.getColumnName(), filter.getValues()));
    }


    @Override
    public void add(InRawFilter filter) throws SQLException {
        getPreparedWhere().raw(filter.getColumnName() + " IN (" + filter.getInnerSql() + ")");
    }


    @SuppressWarnings("unchecked")
    @Override
    public <U extends SfaEntity> void add(ExistsFilter<U> filter)
            throws SQLException {
        // The subquery is built by a separate builder over the sub DAO, with its own Where and
        // counters. The unchecked cast only adapts the generic type for the exists call.
        QueryBuilder<U, UUID> builder = new OrmLiteSelectBuilder<U>(filter.getSubDao()).getSelect(filter.getClauses());
        if (!filter.getGenerateAsNotExists())
            getPreparedWhere().exists((QueryBuilder<T, UUID>)builder);
        else
            getPreparedWhere().not().exists((QueryBuilder<T, UUID>)builder);
    }


    @SuppressWarnings("unchecked")
    @Override
    public <U extends SfaEntity> void add(SubQueryFilter<U> filter)
            throws SQLException {
        QueryBuilder<U, UUID> builder = new OrmLiteSelectBuilder<U>(filter.getSubDao()).getSelect(filter.getClauses());
        // Sets the single column the IN subquery returns, after the sub-builder has applied the
        // filter's own clauses.
        builder.selectColumns(filter.getSelectColumnName());
        if (!filter.getGenerateAsNotExists())
            getPreparedWhere().in(filter.getColumnName(), (QueryBuilder<T, UUID>)builder);
        else
            getPreparedWhere().notIn(filter.getColumnName(), (QueryBuilder<T, UUID>)builder);
    }


    @Override
    public void add(IsNullFilter filter) throws SQLException {
        // A false value inverts the filter, so IsNullFilter(false) produces IS NOT NULL.
        if (!filter.getValue())
            getPreparedWhere().isNotNull(filter.getColumnName());
        else
            getPreparedWhere().isNull(filter.getColumnName());
    }


    @Override
    public void add(IsNotNullFilter filter) throws SQLException {
        // Mirror of IsNullFilter: a false value produces IS NULL instead of IS NOT NULL.
        if (!filter.getValue())
            getPreparedWhere().isNull(filter.getColumnName());
        else
            getPreparedWhere().isNotNull(filter.getColumnName());
    }


    @Override
    public void add(NullableFilter filter) throws SQLException {
        if (filter.getValue())
            getPreparedWhere().isNull(filter.getColumnName());
        else
            getPreparedWhere().isNotNull(filter.getColumnName());
    }


    /**
     * Only defined child filters are used. Zero children add nothing. One child is dispatched
     * directly and counts like a plain filter. Two or more are expanded at a raised nesting level
     * and then combined with AND or OR.
     */
    @Override
    public void add(LogicOperatorFilter filter) throws SQLException {
        List<FilterClause> defaultFilters = new ArrayList<FilterClause>();

        FilterClause[] clauses = filter.getClauses();
        for(FilterClause clause : clauses) {
            if (FilterClause.isFilterDefined(clause))
                defaultFilters.add(clause);
        }

        // A single child needs no combining call, so it is sent as-is at the current nesting
        // level.
        if (defaultFilters.size() == 1) {
            defaultFilters.get(0).receive(this);
            return;
        }

        // With _innerClauses above zero, the children's getPreparedWhere calls leave
        // _conditionCount unchanged.
        _innerClauses++;
        int clauseCount = 0;
        for(FilterClause clause : defaultFilters) {
            clause.receive(this);
            clauseCount++;
        }
        _innerClauses--;

        // Example: OR of three equal filters at top level. The three eq calls add nothing to
        // _conditionCount, then the or(3) call below runs at level zero, counts once, and merges
        // the three into one condition.
        if (clauseCount > 1) {
            switch (filter.getOperator()) {
                case AND:
                    getPreparedWhere().and(clauseCount);
                    break;
                case OR:
                    getPreparedWhere().or(clauseCount);
                    break;
            }
        }
    }


    @Override
    public void add(HierarchyColumnFilter filter) throws SQLException {
        // Matches rows whose second-table column is a node at or below the node referenced by this
        // column. A descendant's hierarchy_path starts with the ancestor's path, which the LIKE
        // with a trailing % tests.
        getPreparedWhere().raw(
                filter.getSecondTableName() + "." + filter.getSecondColumnName()
                        + " IN (SELECT HT1.id FROM " + filter.getHierarchyTableName() + " HT1"
                        + " WHERE HT1.hierarchy_path LIKE"
                        + " (SELECT HT2.hierarchy_path ||'%' FROM " + filter.getHierarchyTableName() + " HT2"
                        + " WHERE HT2.id = " + filter.getColumnName() + "))"
        );
    }


    @Override
    public void add(HierarchyWithChildrenFilter filter) throws SQLException {
        // Same descendant-or-self test as HierarchyColumnFilter, but rooted at the single id given
        // in the filter value.
        getPreparedWhere().raw(
                filter.getColumnName() + " IN (SELECT HT1.id FROM " + filter.getHierarchyTableName() + " HT1"
                        + " WHERE HT1.hierarchy_path LIKE"
                        + " (SELECT HT2.hierarchy_path ||'%' FROM " + filter.getHierarchyTableName() + " HT2"
                        + " WHERE HT2.id = '" + filter.getValue().toString() + "'))"
        );
    }


    @Override
    public void add(HierarchyWithParentsFilter filter) throws SQLException {
        // Selects ancestors, the reverse of the descendant filters: a node qualifies when its
        // hierarchy_index appears between slashes inside the given node's hierarchy_path.
        getPreparedWhere().raw(filter.getColumnName() + " IN (SELECT HT1.id FROM " + filter.getHierarchyTableName() + " HT1"
                + " WHERE (SELECT HT2.hierarchy_path FROM " + filter.getHierarchyTableName() + " HT2"
                + " WHERE HT2.id = '" + filter.getValue().toString() + "') LIKE '%/' || HT1.hierarchy_index || '/%')"
        );
    }


    @Override
    public void add(MultiHierarchyWithChildrenFilter filter) throws SQLException {
        // Descendant test for several roots: the ids are joined into a quoted IN list, and a node
        // matches if its path starts with the path of any listed root.
        getPreparedWhere().raw(
                filter.getColumnName() + " IN (SELECT HT1.id FROM " + filter.getHierarchyTableName() + " HT1"
                        + " WHERE EXISTS (SELECT 1 FROM " + filter.getHierarchyTableName() + " HT2"
                        + " WHERE HT2.id IN  ('" + TextUtils.join("','", filter.getList())  + "')"
                        + " AND HT1.hierarchy_path LIKE HT2.hierarchy_path ||'%'))"
        );
    }


    @Override
    public void add(MultiHierarchyWithParentsFilter filter) throws SQLException {
        // Ancestor test for several nodes: a node matches if its hierarchy_index appears between
        // slashes in the path of any listed id.
        getPreparedWhere().raw(filter.getColumnName() + " IN (SELECT HT1.id FROM " + filter.getHierarchyTableName() + " HT1"
                + " WHERE EXISTS (SELECT 1 FROM " + filter.getHierarchyTableName() + " HT2"
                + " WHERE HT2.id IN ('" + TextUtils.join("','", filter.getList()) + "')"
                + " AND HT2.hierarchy_path LIKE '%/' || HT1.hierarchy_index || '/%'))"
        );
    }


    @Override
    public void add(RawFilter filter) throws SQLException {
        getPreparedWhere().raw(filter.getFilter());
    }


    @Override
    public void add(LimitRows rows) throws SQLException {
        _builder.limit(rows.getLimit());
    }


    @Override
    public void add(SortingClause clause) throws SQLException {
        // Builds one raw ORDER BY text from all defined sorting definitions, with entries joined
        // by the separator set below.
        StringBuilderEx builder = new StringBuilderEx();
        builder.setSeparator(", ");

        for(SortingDefinition def : clause.getDefinitions()) {
            if ((def != null) && (def.isDefined())) {
                // The nullness flag is three-valued. Null adds nothing, while true or false turn
                // the entry into an IS NULL or IS NOT NULL expression.
                Boolean isNullable = def.isNullable();
                String isNullablePart = "";
                if (isNullable != null) {
                    isNullablePart = (def.isNullable()) ? " IS NULL" : " IS NOT NULL";
                }
                String collatePart = "";
                if (def.isLocalized()) {
                    collatePart = " COLLATE LOCALIZED";
                }
                // Example: column name, nullable true, localized, ascending gives "name IS NULL
                // COLLATE LOCALIZED ASC". The definition's table name is not used here.
                builder.append(def.getColumnName()
                        + isNullablePart + collatePart
                        + " " + def.getDirection().getDatabaseText());
            }
        }
        _builder.orderByRaw(builder.toString());
    }


    @Override
    public void add(RawSortingClause clause) throws SQLException {
        _builder.orderByRaw(clause.getSql());
    }


    @Override
    public void add(ClauseCollection collection) throws SQLException {
        for (IClause clause : collection.getClauses()) {
            if ((clause != null) && (clause.isDefined()))
                clause.receive(this);
        }
    }


    @Override
    public void add(TableClauseCollection collection) throws SQLException {
        // A table clause collection is expanded exactly like a plain collection.
        this.add((ClauseCollection)collection);
    }


    @Override
    public void add(GroupByClause clause) throws SQLException {
        // ignored by this generator
    }


    @Override
    public void add(FromClause clause) throws SQLException {
        // ignored by this generator
    }


    @Override
    public void add(JoinClause clause) throws SQLException {
        // ignored by this generator
    }


    @Override
    public void add(RawJoinClause clause) throws SQLException {
        // ignored by this generator
    }


    @Override
    public void add(FullTextFilter filter) throws SQLException {
        try {
            // Any failure while building the full-text expression is logged and rethrown as an
            // unchecked exception.
            getPreparedWhere().raw(new cz.solmetro.amber.dao.sql.FullTextFilter(filter.getColumnName(), filter.getValue().toString()).asString());
        } 
        catch (Exception e) {
            LogMessage.logException(e);
            throw new RuntimeException(e);
        }    
    }
    
    
    /**
     * Every call at nesting level zero counts one condition, so each filter method must call this
     * exactly once per condition it pushes.
     */
    private Where<T, UUID> getPreparedWhere() {
        if (_where == null) {
            _where = _builder.where();
        }

        if (_innerClauses == 0) {
            _conditionCount++;
        }

        return _where;
    }


    /**
     * Calls and(n) only for more than one counted condition; a lone condition is already the whole
     * WHERE. The count is then reset to zero.
     */
    private void joinWheres() {
        if ((_where != null) && (_conditionCount > 1)) {
            _where.and(_conditionCount);
        }
        _conditionCount = 0;
    }

}
