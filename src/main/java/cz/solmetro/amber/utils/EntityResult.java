/*
 * An immutable pair built only through Builder. A loader sets the entity on success or the
 * exception on failure. The screen checks isSuccess before it uses getEntity or picks the
 * empty-list text.
 */
package cz.solmetro.amber.utils;

import android.content.Context;

import cz.solmetro.amber.R;

/**
 * What a loader hands to its screen: the loaded entity, or the exception that stopped loading.
 *
 * @param <T> type of the loaded entity, often a list
 */
public class EntityResult<T> {

    private final T _entity;
    private final Exception _exception;

    private EntityResult(T entity, Exception exception) {
        _entity = entity;
        _exception = exception;
    }

    /**
     * Null when loading failed.
     */
    public T getEntity() {
        return _entity;
    }

    /**
     * Null when loading succeeded.
     */
    public Exception getException() {
        return _exception;
    }

    public boolean isSuccess() {
        // Success depends only on the exception, so a result with neither value set counts as
        // success with a null entity.
        return _exception == null;
    }

    /**
     * The text an empty list shows: that there is nothing to display, or that loading failed.
     */
    public String getListEmptyText(Context context) {
        // Success with nothing shown gives the no-data text; any exception gives the error text.
        return context.getString(isSuccess() ? R.string.no_data_to_display : R.string.loading_data_error);
    }

    public static class Builder<T> {

        /**
         * The builder keeps the last value set for each field and can build several results.
         */
        private T _entity;
        private Exception _exception;

        public Builder<T> setEntity(T entity) {
            _entity = entity;
            return this;
        }

        public Builder<T> setException(Exception exception) {
            _exception = exception;
            return this;
        }

        public EntityResult<T> build() {
            return new EntityResult<>(_entity, _exception);
        }
    }
}
