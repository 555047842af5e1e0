/*
 * Declares one accessor that resolves an object to a Class, which may throw IOException.
 */
package cz.solmetro.amber.common;

import java.io.IOException;

public interface Clazz {
    Class<?> asClass() throws IOException;
}
