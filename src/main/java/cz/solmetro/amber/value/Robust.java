package cz.solmetro.amber.value;

import cz.solmetro.amber.Value;

public final class Robust<T> implements Value<T> {

    private final Value<T> origin;

    private final Object lock;

    /**
     * Creates robust value from given origin.
     *
     * @param origin
     *            Origin value <b>must be not</b> null!
     */
    public Robust (final Value<T> origin) {
        this.origin = origin;
        this.lock = new Object();
    }

    private volatile T cache;

    @Override
	@SuppressWarnings("squid:S2168") // suppressed warning -> double-checked locking on a volatile field
    public T value () throws Exception {
        // Double-checked locking: the volatile read skips the lock once a value exists, and the
        // second check inside stops a repeated computation.
        if (this.cache == null) {
            synchronized (this.lock) {
                if (this.cache == null) {
                    // A null result is not stored, so the origin runs again on the next call.
                    this.cache = this.origin.value();
                }
            }
        }
        return this.cache;
    }
}
