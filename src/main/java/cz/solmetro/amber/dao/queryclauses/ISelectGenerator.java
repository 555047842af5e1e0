package cz.solmetro.amber.dao.queryclauses;

import cz.solmetro.amber.entities.SfaEntity;

import java.sql.SQLException;

/**
 * Visitor that turns clause objects into a query of type RESULT. Each clause's receive calls
 * add(this), and Java picks the overload from the clause's static type, so each concrete clause
 * needs its own add here and in every implementation. A subclass without one, such as OrFilter,
 * binds to its nearest supertype's overload instead. getSelect is the entry point that takes the
 * clauses and returns the RESULT.
 */
public interface ISelectGenerator<RESULT> {

    void add(ClauseCollection cls) throws SQLException;

    void add(ColumnClause cls) throws SQLException;

    void add(CountColumnClause cls) throws SQLException;

    void add(EqualFilter cls) throws SQLException;

    void add(EqualToColumnFilter cls) throws SQLException;

    void add(FormattedDateColumnClause cls) throws SQLException;

    void add(FromClause cls) throws SQLException;

    <U extends SfaEntity> void add(ExistsFilter<U> cls) throws SQLException;

    void add(FullTextFilter cls) throws SQLException;

    void add(GreaterThanFilter cls) throws SQLException;

    void add(GreaterThanOrEqualFilter cls) throws SQLException;

    void add(GroupByClause cls) throws SQLException;

    /**
     * HierarchyColumnFilter has an overload separate from the WithChildren and WithParents ones,
     * so each hierarchy variant is handled on its own.
     */
    void add(HierarchyColumnFilter cls) throws SQLException;

    void add(HierarchyWithChildrenFilter cls) throws SQLException;

    void add(HierarchyWithParentsFilter cls) throws SQLException;

    void add(InFilter cls) throws SQLException;

    void add(InRawFilter cls) throws SQLException;

    void add(IsNotNullFilter cls) throws SQLException;

    void add(IsNullFilter cls) throws SQLException;

    void add(JoinClause cls) throws SQLException;

    void add(LessThanFilter cls) throws SQLException;

    void add(LessThanOrEqualFilter cls) throws SQLException;

    void add(LikeFilter cls) throws SQLException;

    void add(LimitRows cls) throws SQLException;

    /**
     * OrFilter and any other LogicOperatorFilter subclass arrive here, so the operator must be
     * read through getOperator rather than inferred from the class.
     */
    void add(LogicOperatorFilter cls) throws SQLException;

    void add(MultiHierarchyWithChildrenFilter cls) throws SQLException;

    void add(MultiHierarchyWithParentsFilter cls) throws SQLException;

    void add(NotEqualFilter cls) throws SQLException;

    void add(NotInFilter cls) throws SQLException;

    void add(NotLikeFilter cls) throws SQLException;

    void add(NullableFilter cls) throws SQLException;

    void add(RawColumnClause cls) throws SQLException;

    void add(RawFilter cls) throws SQLException;

    void add(RawJoinClause cls) throws SQLException;

    void add(RawSortingClause cls) throws SQLException;

    void add(SortingClause cls) throws SQLException;

    <U extends SfaEntity> void add(SubQueryFilter<U> cls) throws SQLException;

    void add(SumColumnClause cls) throws SQLException;

    void add(TableClauseCollection cls) throws SQLException;

    /**
     * The only member returning RESULT; being varargs, it also accepts zero clauses, leaving that
     * case to the implementation.
     */
    RESULT getSelect(IClause... clauses) throws SQLException;

}
