/*
 * Wraps another Function and declares apply without checked exceptions. Every Exception, runtime
 * ones included, is caught, while Errors still propagate.
 */
package cz.solmetro.amber.function;

import android.util.Log;

import cz.solmetro.amber.Function;

/**
 * Function that does not throw: when the origin fails, the failure is logged and the fallback is
 * returned instead.
 */
public final class CheckedFunction<X, Y> implements Function<X, Y> {

    private final Function<X, Y> origin;
    private final Y fallback;

    public CheckedFunction(final Function<X, Y> origin, final Y fallback) {
        this.origin = origin;
        this.fallback = fallback;
    }

    @Override
    public Y apply(final X input) {
        try {
            return this.origin.apply(input);
        } catch (Exception e) {
            // The same fallback object is returned for every failure, and it may be null.
            Log.w("CheckedFunction", "Function failed, fallback used", e);
            return this.fallback;
        }
    }
}
