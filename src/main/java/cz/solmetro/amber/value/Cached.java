package cz.solmetro.amber.value;

import cz.solmetro.amber.Value;

/**
 * Caches given value. Just caches given value do not paying attention to checking assumptions of that value is valid. It is good because you safe
 * CPU power. For accessing to cached value from multiple threads prefer {@link ReliablyCached}.
 *
 */
public final class Cached<T> implements Value<T> {

    private volatile T cache;

    private final Value<T> origin;

    /**
     * Creates cached value from given origin.
     *
     * @param origin
     *            Origin value <b>must be not</b> null!
     */
    public Cached (final Value<T> origin) {
        this.origin = origin;
    }

    @Override
    public T value () throws Exception {
        // A null result is not stored, so an origin that returns null is computed again on every
        // call.
        if (this.cache == null) {
            // Without a lock, two threads can both see null and compute the origin twice.
            this.cache = this.origin.value();
        }
        return this.cache;
    }
}
