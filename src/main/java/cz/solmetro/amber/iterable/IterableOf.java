/*
 * Holds a supplier of iterators: the varargs form builds a fresh read-only iterator on each call,
 * and the iterator form always hands back the one it was given.
 */
package cz.solmetro.amber.iterable;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.value.UncheckedValue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

/**
 * Iterable over the given items, in the order given; the iterator does not support remove.
 */
public final class IterableOf<T> implements Iterable<T> {

    private final Value<Iterator<T>> origin;

    /**
     * The array is not copied, so later changes to it show up in the next iteration.
     */
    @SafeVarargs
    public IterableOf(final T... items) {
        // The unmodifiable view makes remove throw UnsupportedOperationException.
        this(() -> Collections.unmodifiableList(Arrays.asList(items)).iterator());
    }

    /**
     * Single pass: every call to iterator() returns this same iterator, so the items can be read
     * only once.
     */
    public IterableOf(final Iterator<T> iterator) {
        this(() -> iterator);
    }

    private IterableOf(final Value<Iterator<T>> origin) {
        this.origin = origin;
    }

    @Override
    public Iterator<T> iterator() {
        // UncheckedValue lets iterator() keep the Iterable signature, which cannot throw checked
        // exceptions.
        return new UncheckedValue<>(origin).value();
    }
}
