/*
 * Counts an iterable's elements lazily. The public constructor passes an anonymous Value to the
 * private one, and the loop runs on every value() call.
 */
package cz.solmetro.amber.value;

import cz.solmetro.amber.Value;

/**
 * Gets length of collection.
 *
 */
public final class LengthOf implements Value<Long> {

    /**
     * Gets length of collection.
     *
     * @param source
     *            Collection to measure.
     */
    public <T> LengthOf (final Iterable<T> source) {
        this(new Value<Long>() {

            @Override
            public Long value () throws Exception {
                int i = 0;
                for (@SuppressWarnings ("unused")
                T t : source) {
                    // Nothing is cached, so each call walks the whole iterable again.
                    ++i;
                }
                // The count is kept in an int and widened to Long on return.
                return (long) i;
            }
        });
    }


    private final Value<Long> value;

    private LengthOf (final Value<Long> value) {
        this.value = value;
    }

    @Override
    public Long value () throws Exception {
        return this.value.value();
    }
}
