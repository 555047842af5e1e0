/*
 * Subclasses pass either a ready iterable or a Value that produces one; iterator() resolves the
 * value each time and delegates to its iterator.
 */
package cz.solmetro.amber.iterable;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.value.UncheckedValue;

import java.util.Iterator;

/**
 * Base class for named iterables; it delegates to the iterable given to the constructor.
 */
public abstract class IterableWrap<T> implements Iterable<T> {

    private final Value<Iterable<T>> origin;

    public IterableWrap(final Iterable<T> origin) {
        // The cast selects the Value constructor, so a fixed iterable becomes a Value that always
        // returns it.
        this((Value<Iterable<T>>) () -> origin);
    }

    /**
     * The value is asked again on every call to iterator(), so each pass sees current data (for
     * example a fresh database query).
     */
    public IterableWrap(final Value<Iterable<T>> origin) {
        this.origin = origin;
    }

    @Override
    public Iterator<T> iterator() {
        // A checked failure of the Value reaches the caller unchecked.
        return new UncheckedValue<>(origin).value().iterator();
    }
}
