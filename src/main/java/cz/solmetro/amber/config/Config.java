/*
 * Declares a setting of type T that can be changed to a new value, and the change may fail.
 */
package cz.solmetro.amber.config;

public interface Config<T> {
    void change(T value) throws Exception;
}
