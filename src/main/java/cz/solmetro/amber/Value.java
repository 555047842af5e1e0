/*
 * Value of type T worked out when asked for, which may throw.
 */
package cz.solmetro.amber;

public interface Value<T> {
    public T value() throws Exception;
}
