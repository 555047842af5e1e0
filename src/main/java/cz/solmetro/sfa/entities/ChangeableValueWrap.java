/*
 * Abstract decorator that forwards value and change to the wrapped origin; subclasses extend it
 * and override either method to act around the delegate.
 */
package cz.solmetro.sfa.entities;

public abstract class ChangeableValueWrap<T> implements ChangeableValue<T> {
    private final ChangeableValue<T> origin;

    public ChangeableValueWrap(final ChangeableValue<T> origin) {
        this.origin = origin;
    }

    @Override
    public T value() throws Exception {
        return origin.value();
    }

    @Override
    public void change(final T newValue) throws Exception {
        origin.change(newValue);
    }
}
