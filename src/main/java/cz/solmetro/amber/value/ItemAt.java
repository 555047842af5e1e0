/*
 * Returns the element at a fixed index of an iterable, or the fallback Value's result when the
 * index lies past the end.
 */
package cz.solmetro.amber.value;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.collection.ListOf;

import java.util.List;

/**
 * Gets value from collection on desired position if it is exist.
 *
 */
public final class ItemAt<T> implements Value<T> {

    private final List<T> source;

    private final int position;

    private final Value<T> alternative;


    public ItemAt (final Iterable<T> iterable, final int position, final Value<T> alternativeValue) {
        // The iterable is wrapped as a List to get its size and indexed access.
        this.source = new ListOf<T>(iterable);
        this.position = position;
        this.alternative = alternativeValue;
    }

    @Override
    public T value () throws Exception {
        // For example, with three items position 2 returns the last item and position 3 falls
        // through to the alternative.
        if (this.source.size() > this.position) {
            return this.source.get(this.position);
        } else {
            return this.alternative.value();
        }
    }
}
