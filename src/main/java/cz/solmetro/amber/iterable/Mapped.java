/*
 * Pairs each item of the origin's iterator with a call of the function at the moment next is
 * asked, so nothing is computed for items that are never read.
 */
package cz.solmetro.amber.iterable;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.value.UncheckedValue;

import java.util.Arrays;
import java.util.Iterator;

/**
 * Lazily applies the function to every item of the origin, keeping the order; the function runs
 * again on every pass. A checked exception from the function is rethrown unchecked by next().
 */
public final class Mapped<X, Y> implements Iterable<Y> {

    private final Function<? super X, ? extends Y> fnc;
    private final Iterable<? extends X> origin;

    public Mapped(final Function<? super X, ? extends Y> fnc, final X[] items) {
        // Arrays.asList wraps the array, so later writes to it show up in the next pass.
        this(fnc, Arrays.asList(items));
    }

    public Mapped(final Function<? super X, ? extends Y> fnc, final Iterable<? extends X> origin) {
        this.fnc = fnc;
        this.origin = origin;
    }

    @Override
    public Iterator<Y> iterator() {
        final Iterator<? extends X> items = this.origin.iterator();
        return new Iterator<Y>() {
            @Override
            public boolean hasNext() {
                // Every item is mapped and none is dropped, so the count always matches the
                // origin.
                return items.hasNext();
            }

            @Override
            public Y next() {
                // There is no hasNext guard here; exhaustion is reported by the origin's own next.
                final X item = items.next();
                return new UncheckedValue<Y>(() -> fnc.apply(item)).value();
            }
        };
    }
}
