/*
 * Declares a cache whose get returns a value, using the given Callable as its source.
 */
package cz.solmetro.amber.cache;

import java.util.concurrent.Callable;

public interface SimpleCache<T> {
    T get(Callable<T> source) throws Exception;
}
