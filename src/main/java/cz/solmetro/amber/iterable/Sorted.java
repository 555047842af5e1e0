/*
 * Presents an iterable in sorted order by copying every item of the origin into a new list on each
 * pass, sorting that copy and iterating over a read-only view of it.
 */
package cz.solmetro.amber.iterable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * The items of the origin ordered by the comparator. The sort is stable, so equal items keep their
 * original order. The origin is read and sorted again on every pass.
 */
public final class Sorted<T> implements Iterable<T> {

    private final Comparator<? super T> comparator;
    private final Iterable<? extends T> origin;

    public Sorted(final Comparator<? super T> comparator, final Iterable<? extends T> origin) {
        this.comparator = comparator;
        this.origin = origin;
    }

    @Override
    public Iterator<T> iterator() {
        final List<T> items = new ArrayList<>();
        for (final T item : this.origin) {
            items.add(item);
        }
        // A null comparator makes Collections.sort use the items' natural order.
        Collections.sort(items, this.comparator);
        return Collections.unmodifiableList(items).iterator();
    }
}
