/*
 * Lets a subclass name a composed function by passing it to super. apply forwards each input and
 * any exception unchanged.
 */
package cz.solmetro.amber.function;

import cz.solmetro.amber.Function;

/**
 * Base class for named functions; it delegates to the function given to the constructor.
 */
public abstract class FunctionWrap<X, Y> implements Function<X, Y> {

    private final Function<X, Y> origin;

    public FunctionWrap(final Function<X, Y> origin) {
        this.origin = origin;
    }

    @Override
    public Y apply(final X input) throws Exception {
        return this.origin.apply(input);
    }
}
