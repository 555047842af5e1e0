/*
 * Implemented by SimpleNameProvider, which returns a fixed name.
 */
package cz.solmetro.amber.entities;

/**
 * Anything with a display name that needs no Context to resolve.
 */
public interface INameProvider {

    String getName();
}
