package cz.solmetro.amber.value;

import cz.solmetro.amber.Value;

/**
 * Reliable thread-safe caching of given value. It is caching of given value together with syncronization. Safer way of caching is to paying
 * attention to checking assumptions of that value is valid in computing of value.
 *
 */
public final class ReliablyCached<T> implements Value<T> {

    private final Value<T> origin;

    private final Object lock;

    /**
     * Creates reliably cached value from given origin.
     *
     * @param origin
     *            Origin value <b>must be not</b> null!
     */
    public ReliablyCached (final Value<T> origin) {
        // Wraps the origin in Cached and locks every read, so the origin runs at most once when
        // its result is not null.
        this.origin = new Cached<T>(origin);
        this.lock = new Object();
    }

    @Override
    public T value () throws Exception {
        // Every call takes the lock, even after the value is cached.
        synchronized (this.lock) {
            return this.origin.value();
        }
    }
}
