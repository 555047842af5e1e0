/*
 * Lets callers get a typed query result without handling cursors themselves.
 */
package cz.solmetro.amber.dao.sql;

/**
 * Result of a database query, read anew on every load.
 */
public interface Outcome<T> {
    T load() throws Exception;
}
