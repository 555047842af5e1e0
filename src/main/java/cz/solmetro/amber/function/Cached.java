/*
 * apply checks the map under its lock, runs the origin without holding it, then stores the result
 * under the lock again. A slow origin therefore never blocks lookups of other inputs. A failing
 * origin stores nothing, so the next call for that input runs it again.
 */
package cz.solmetro.amber.function;

import cz.solmetro.amber.Function;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers the result for every input (by equals), so the origin runs at most once per input as
 * long as it does not fail. Null inputs and null results are remembered too.
 */
public final class Cached<X, Y> implements Function<X, Y> {

    private final Function<X, Y> origin;
    private final Map<X, Y> cache;

    public Cached(final Function<X, Y> origin) {
        this.origin = origin;
        // Entries are never removed, so the map holds one entry per distinct input for the life of
        // this object.
        this.cache = new HashMap<>();
    }

    @Override
    public Y apply(final X input) throws Exception {
        synchronized (this.cache) {
            // Uses containsKey rather than get != null, because a stored null is a valid result.
            if (this.cache.containsKey(input)) {
                return this.cache.get(input);
            }
        }
        // The origin runs outside the lock; when two threads race, the first stored result wins.
        final Y result = this.origin.apply(input);
        synchronized (this.cache) {
            if (!this.cache.containsKey(input)) {
                this.cache.put(input, result);
            }
            // Callers asking for the same input always get the same stored object, even if their
            // own origin call produced another.
            return this.cache.get(input);
        }
    }
}
