/*
 * Plugs SfaDecimal into ValuePicker by supplying the parse, format and step hooks and passing
 * value changes on to a single listener. Typed text goes through parse, which rejects fractions
 * while decimals are off, and step computes the next value from a direction.
 */
package cz.solmetro.amber.ui;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import cz.solmetro.amber.entities.SfaDecimal;

/**
 * Decimal number entry with minus and plus buttons stepping by one; whole numbers only unless
 * decimals are allowed. Both '.' and ',' are read as the decimal separator.
 */
public class DecimalNumberPicker extends ValuePicker<SfaDecimal> {

    public interface OnChangedListener {
        void onChanged(DecimalNumberPicker picker, SfaDecimal oldValue, SfaDecimal newValue);
    }

    private OnChangedListener listener;
    /**
     * False by default, so parse rejects fractions until setAllowDecimalValue(true) is called.
     */
    private boolean allowDecimalValue;

    public DecimalNumberPicker(Context context) {
        this(context, null);
    }

    public DecimalNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs, SfaDecimal.ZERO, new SfaDecimal(Integer.MAX_VALUE));
    }

    public void setRange(SfaDecimal min, SfaDecimal max, boolean wrap) {
        setRangeValues(min, max, wrap);
    }

    public void setAllowDecimalValue(boolean allowDecimalValue) {
        this.allowDecimalValue = allowDecimalValue;
        // Only the flag and the keyboard type change; the value already shown is not checked again
        // here.
        setNumberInputType(allowDecimalValue
                ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                : InputType.TYPE_CLASS_NUMBER);
    }

    public SfaDecimal getCurrentValue() {
        return current();
    }

    public void setCurrentValue(SfaDecimal value) {
        setCurrent(value);
    }

    public void setOnChangeListener(OnChangedListener listener) {
        // Holds one listener; a new one replaces the old and null stops notifications.
        this.listener = listener;
    }

    /**
     * A fraction is invalid unless decimals are allowed.
     */
    @Override
    SfaDecimal parse(String text) throws NumberFormatException {
        SfaDecimal value = new SfaDecimal(text, null);
        // For example "2.5" fails here while decimals are off, and "3" passes either way.
        if (!allowDecimalValue && !value.isInteger()) {
            throw new NumberFormatException(text);
        }
        return new SfaDecimal(value.bigDecimalValue());
    }

    @Override
    String format(SfaDecimal value) {
        // Whole values are printed through BigInteger, so no decimal point or fraction digits
        // appear.
        return value.isInteger() ? value.bigDecimalValue().toBigInteger().toString() : value.toPlainString();
    }

    @Override
    SfaDecimal step(SfaDecimal value, int direction) {
        return value.add(direction);
    }

    @Override
    void onValueChanged(SfaDecimal oldValue, SfaDecimal newValue) {
        if (listener != null) {
            listener.onChanged(this, oldValue, newValue);
        }
    }
}
