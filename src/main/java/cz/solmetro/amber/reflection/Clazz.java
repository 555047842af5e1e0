/*
 * Contract for an object that supplies a class assignable to T, possibly failing.
 */
package cz.solmetro.amber.reflection;

public interface Clazz<T> {
    Class<? extends T> asClass() throws Exception;
}
