/*
 * Join kinds a JoinClause can carry; INNER is its default.
 */
package cz.solmetro.amber.dao.queryclauses;

public enum JoinOperator {
    INNER,
    LEFT
}
