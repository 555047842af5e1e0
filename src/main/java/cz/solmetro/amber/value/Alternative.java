package cz.solmetro.amber.value;

import cz.solmetro.amber.Value;

public class Alternative<T> implements Value<T> {

    private final Value<Boolean> conditon;

    private final Value<T> succeeding;

    private final Value<T> alternative;

    /**
     * Value with alternative returned value.
     *
     * @param condition
     *            Condition which value will be returned.
     * @param succeeding
     *            Value to return in case of meeting condition.
     * @param alternative
     *            Alternative value which will be return in case of not meeting condition.
     */
    public Alternative (final Value<Boolean> condition, final Value<T> succeeding, final Value<T> alternative) {
        this.conditon = condition;
        this.succeeding = succeeding;
        this.alternative = alternative;
    }

    @Override
    public T value () throws Exception {
        Value<T> otherValue = this.alternative;
        // Only the chosen branch is evaluated; the other value is never computed.
        if (this.conditon.value()) {
            otherValue = this.succeeding;
        }
        return otherValue.value();
    }

}
