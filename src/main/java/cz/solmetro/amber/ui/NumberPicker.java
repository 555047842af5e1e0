/*
 * Integer version of ValuePicker that supplies parsing, formatting and one-unit stepping and
 * passes value changes to an optional listener; it starts with the range 0 to Integer.MAX_VALUE
 * and does not wrap.
 */
package cz.solmetro.amber.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Whole-number entry with minus and plus buttons, by default 0 to Integer.MAX_VALUE.
 */
public class NumberPicker extends ValuePicker<Integer> {

    public interface OnChangedListener {
        void onChanged(NumberPicker picker, Integer oldValue, Integer newValue);
    }

    private OnChangedListener listener;

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs, 0, Integer.MAX_VALUE);
    }

    /**
     * With wrap, stepping past one end continues at the other.
     */
    public void setRange(int min, int max, boolean wrap) {
        setRangeValues(min, max, wrap);
    }

    public Integer getCurrentValue() {
        return current();
    }

    public void setCurrentValue(Integer value) {
        setCurrent(value);
    }

    public void setOnChangeListener(OnChangedListener listener) {
        this.listener = listener;
    }

    @Override
    Integer parse(String text) throws NumberFormatException {
        // Throws NumberFormatException for text that is not a whole number or lies outside int,
        // e.g. "3000000000"; ValuePicker catches it.
        return Integer.parseInt(text);
    }

    @Override
    String format(Integer value) {
        return Integer.toString(value);
    }

    @Override
    Integer step(Integer value, int direction) {
        // The sum is done in long so that stepping past an int end cannot overflow;
        // Integer.MAX_VALUE + 1 gives 2147483648 in long, which is clamped back to
        // Integer.MAX_VALUE before ValuePicker applies the range.
        long next = (long) value + direction;
        return next > Integer.MAX_VALUE ? Integer.MAX_VALUE : next < Integer.MIN_VALUE ? Integer.MIN_VALUE : (int) next;
    }

    @Override
    void onValueChanged(Integer oldValue, Integer newValue) {
        if (listener != null) {
            listener.onChanged(this, oldValue, newValue);
        }
    }
}
