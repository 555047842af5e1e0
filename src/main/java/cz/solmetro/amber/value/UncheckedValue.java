/*
 * Adapts a Value whose value() may throw a checked exception for callers that cannot declare one,
 * calling the origin anew on every value().
 */
package cz.solmetro.amber.value;

import cz.solmetro.amber.Value;

/**
 * Value whose value() declares no checked exception: a checked exception of the origin is
 * rethrown wrapped in a RuntimeException, unchecked ones pass unchanged. Nothing is cached.
 */
public final class UncheckedValue<T> implements Value<T> {

    private final Value<T> origin;

    public UncheckedValue(final Value<T> origin) {
        this.origin = origin;
    }

    @Override
    public T value() {
        try {
            return this.origin.value();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
