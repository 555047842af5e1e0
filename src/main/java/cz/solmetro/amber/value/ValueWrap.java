/*
 * Abstract base that forwards value() to the wrapped origin, so a subclass can pass a composed
 * Value to super.
 */
package cz.solmetro.amber.value;

import cz.solmetro.amber.Value;

/**
 * Base class for wrapping values.
 *
 */
public abstract class ValueWrap<T> implements Value<T> {

    private final Value<T> origin;

    public ValueWrap (final Value<T> origin) {
        this.origin = origin;
    }

    @Override
    public T value () throws Exception {
        return this.origin.value();
    }
}
