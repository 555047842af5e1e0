/*
 * Wraps the origin's iterator in a look-ahead iterator: hasNext pulls items until one passes and
 * caches it, and next hands out the cached item and clears the flag. Each iterator() call starts a
 * fresh pass over the origin and runs the condition again.
 */
package cz.solmetro.amber.iterable;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.value.UncheckedValue;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Lazily keeps the items of the origin for which the condition gives true, in their order. A null
 * result counts as false; a checked exception from the condition is rethrown unchecked.
 */
public final class Filtered<X> implements Iterable<X> {

    private final Function<? super X, Boolean> condition;
    private final Iterable<? extends X> origin;

    public Filtered(final Function<? super X, Boolean> condition, final Iterable<? extends X> origin) {
        this.condition = condition;
        this.origin = origin;
    }

    @Override
    public Iterator<X> iterator() {
        final Iterator<? extends X> items = this.origin.iterator();
        return new Iterator<X>() {
            // True while next holds an accepted item that has not been returned yet; repeated
            // hasNext calls then do no work.
            private boolean ready;
            private X next;

            @Override
            public boolean hasNext() {
                // Looks ahead for the next accepted item; the condition runs once per item.
                while (!this.ready && items.hasNext()) {
                    final X item = items.next();
                    // Boolean.TRUE.equals treats null like false; UncheckedValue rethrows a
                    // checked failure unchecked, and the item that caused it is already consumed
                    // from the origin.
                    if (Boolean.TRUE.equals(new UncheckedValue<>(() -> condition.apply(item)).value())) {
                        this.next = item;
                        this.ready = true;
                    }
                }
                return this.ready;
            }

            @Override
            public X next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                this.ready = false;
                final X result = this.next;
                // Clearing the slot drops the reference once the item is handed out; an accepted
                // null item still works because ready, not next, marks presence.
                this.next = null;
                return result;
            }
        };
    }
}
