/*
 * Walks an outer iterator over the origins and keeps one current inner iterator. hasNext moves on
 * to the next origin whenever the current one is exhausted, and next delegates to whichever inner
 * iterator is current.
 */
package cz.solmetro.amber.iterable;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The items of several iterables one after another, in the order given; nothing is copied, so each
 * pass reads the origins again.
 */
public final class Joined<T> implements Iterable<T> {

    private final Iterable<? extends Iterable<? extends T>> origins;

    /**
     * The item comes first, then the items of the iterable; the item may be null.
     */
    public Joined(final T item, final Iterable<? extends T> items) {
        // The single item becomes a one-element list, so Joined(1, [2, 3]) yields 1, 2, 3.
        this(Arrays.asList(Collections.singletonList(item), items));
    }

    @SafeVarargs
    public Joined(final Iterable<? extends T>... origins) {
        this(Arrays.asList(origins));
    }

    private Joined(final Iterable<? extends Iterable<? extends T>> origins) {
        this.origins = origins;
    }

    @Override
    public Iterator<T> iterator() {
        final Iterator<? extends Iterable<? extends T>> outer = this.origins.iterator();
        return new Iterator<T>() {
            // Starts empty, so the first hasNext call opens the first origin.
            private Iterator<? extends T> current = Collections.emptyIterator();

            @Override
            public boolean hasNext() {
                // Empty origins are passed over.
                while (!this.current.hasNext() && outer.hasNext()) {
                    this.current = outer.next().iterator();
                }
                return this.current.hasNext();
            }

            @Override
            public T next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return this.current.next();
            }
        };
    }
}
