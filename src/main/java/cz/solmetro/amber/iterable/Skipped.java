/*
 * Gives a lazy view of an iterable without its leading items: each call to iterator takes a fresh
 * iterator from the origin, drops up to count items from it and hands the rest through unchanged.
 */
package cz.solmetro.amber.iterable;

import java.util.Iterator;

/**
 * The items of the origin after the first count ones; a count of zero or less skips nothing.
 */
public final class Skipped<T> implements Iterable<T> {

    private final int count;
    private final Iterable<? extends T> origin;

    public Skipped(final int count, final Iterable<? extends T> origin) {
        this.count = count;
        this.origin = origin;
    }

    @Override
    public Iterator<T> iterator() {
        final Iterator<? extends T> items = this.origin.iterator();
        // The skipped items are read (and dropped) only when iteration starts.
        for (int i = 0; i < this.count && items.hasNext(); i++) {
            items.next();
        }
        return new Iterator<T>() {
            @Override
            public boolean hasNext() {
                return items.hasNext();
            }

            @Override
            public T next() {
                return items.next();
            }
        };
    }
}
