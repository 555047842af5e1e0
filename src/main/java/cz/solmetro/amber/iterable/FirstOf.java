/*
 * Counts items as next hands them out and stops answering hasNext once the count is reached,
 * without reading any further from the origin.
 */
package cz.solmetro.amber.iterable;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The first count items of the origin, or all of them when it is shorter; a count of zero or less
 * gives nothing.
 */
public final class FirstOf<T> implements Iterable<T> {

    private final int count;
    private final Iterable<? extends T> origin;

    public FirstOf(final int count, final Iterable<? extends T> origin) {
        this.count = count;
        this.origin = origin;
    }

    @Override
    public Iterator<T> iterator() {
        final Iterator<? extends T> items = this.origin.iterator();
        return new Iterator<T>() {
            private int taken;

            @Override
            public boolean hasNext() {
                // The count is checked first, so after the limit the origin's hasNext is never
                // called; for example, a count of 2 over five items reads two and stops.
                return this.taken < count && items.hasNext();
            }

            @Override
            public T next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                // The counter rises before items.next, so an origin that throws still uses up one
                // of the count.
                this.taken++;
                return items.next();
            }
        };
    }
}
