/*
 * Keeps the value in current and the text in an EditText and keeps them in step by two paths.
 * showValue writes both from code without notifying, while change, reached from typing,
 * validateNumber and the buttons, calls onValueChanged only when the value really differs. The
 * settingText flag stops text set by code from echoing back as typing. Subclasses supply parse,
 * format and step, and current is always null or within min to max.
 */
package cz.solmetro.amber.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Number entry shared by NumberPicker and DecimalNumberPicker: an edit box between a minus and a
 * plus button. Typed text becomes the value as soon as it is a valid number within the range;
 * empty text is the null value when that is allowed.
 */
abstract class ValuePicker<V extends Comparable<V>> extends LinearLayout {

    private final EditText input;
    private final Button decrement;
    private final Button increment;

    private V min;
    private V max;
    private boolean wrap;
    private boolean allowNull;
    /**
     * Null means an empty box; it starts null even when null is not allowed, until setCurrent or
     * setAllowNullValue(false) fills in min.
     */
    private V current;
    /**
     * Set while the text is changed by code, so the watcher does not treat it as typing.
     */
    private boolean settingText;

    ValuePicker(Context context, AttributeSet attrs, V min, V max) {
        super(context, attrs);
        this.min = min;
        this.max = max;

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        decrement = new Button(context);
        decrement.setText("\u2212");
        input = new EditText(context);
        input.setGravity(Gravity.CENTER);
        input.setSingleLine(true);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        increment = new Button(context);
        increment.setText("+");

        addView(decrement, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(increment, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        decrement.setOnClickListener(v -> stepBy(-1));
        increment.setOnClickListener(v -> stepBy(1));

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text written by showValue is skipped here, so changes made by code never reach
                // onTyped or onValueChanged.
                if (!settingText) {
                    onTyped(s.toString().trim());
                }
            }
        });

        showValue(null);
    }

    abstract V parse(String text) throws NumberFormatException;

    abstract String format(V value);

    abstract V step(V value, int direction);

    abstract void onValueChanged(V oldValue, V newValue);

    void setNumberInputType(int inputType) {
        input.setInputType(inputType);
    }

    void setRangeValues(V min, V max, boolean wrap) {
        this.min = min;
        this.max = max;
        this.wrap = wrap;
        // Narrowing the range pulls an out-of-range value to the nearer end, e.g. 15 with a new
        // range 0 to 10 becomes 10; this goes through showValue, so no listener is called.
        if (current != null && !inRange(current)) {
            showValue(clamp(current));
        }
    }

    V current() {
        return current;
    }

    /**
     * Set by code: no listener call. Null shows an empty box when null is allowed, otherwise the
     * minimum; other values are kept within the range.
     */
    void setCurrent(V value) {
        if (value == null) {
            showValue(allowNull ? null : min);
        } else {
            showValue(clamp(value));
        }
    }

    public void setAllowNullValue(boolean allowNull) {
        this.allowNull = allowNull;
        // Forbidding null while the box is empty fills in min, again without a listener call.
        if (!allowNull && current == null) {
            showValue(min);
        }
    }

    public String getInputText() {
        return input.getText().toString().trim();
    }

    /**
     * Checks the typed text: a number within the range (or nothing, when null is allowed) becomes
     * the value and true is returned; otherwise the box shows the allowed range as an error.
     */
    public boolean validateNumber() {
        String text = getInputText();
        if (text.isEmpty()) {
            if (allowNull) {
                change(null);
                input.setError(null);
                return true;
            }
            showRangeError();
            return false;
        }
        try {
            V value = parse(text);
            // Out-of-range numbers fall through to the same range error as unparsable text, e.g.
            // 12 with range 0 to 10 shows "0 – 10".
            if (inRange(value)) {
                change(value);
                input.setError(null);
                return true;
            }
        } catch (NumberFormatException e) {
            // shown as the range error below
        }
        showRangeError();
        return false;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        input.setEnabled(enabled);
        decrement.setEnabled(enabled);
        increment.setEnabled(enabled);
    }

    private void onTyped(String text) {
        // Empty text when null is not allowed leaves current unchanged, so the box and the value
        // differ until the next valid text.
        if (text.isEmpty()) {
            if (allowNull) {
                change(null);
            }
            return;
        }
        try {
            V value = parse(text);
            // Out-of-range text is likewise left showing without changing current; only
            // validateNumber marks it.
            if (inRange(value)) {
                change(value);
            }
        } catch (NumberFormatException e) {
            // kept as typed; validateNumber reports it
        }
    }

    private void stepBy(int direction) {
        V next;
        // From an empty box either button starts at min.
        if (current == null) {
            next = min;
        } else {
            next = step(current, direction);
            // Example with range 0 to 10: plus on 10 gives 11, which wraps to 0 or stays at 10;
            // minus on 0 gives -1, which wraps to 10 or stays at 0.
            if (next.compareTo(max) > 0) {
                next = wrap ? min : max;
            } else if (next.compareTo(min) < 0) {
                next = wrap ? max : min;
            }
        }
        V old = current;
        showValue(next);
        // Staying at an end without wrap leaves the value equal, so no listener is called.
        if (!equal(old, next)) {
            onValueChanged(old, next);
        }
    }

    private void change(V value) {
        V old = current;
        current = value;
        if (!equal(old, value)) {
            onValueChanged(old, value);
        }
    }

    private void showValue(V value) {
        current = value;
        settingText = true;
        try {
            input.setText(value == null ? "" : format(value));
            // Moves the cursor after the new text and clears any error left from an earlier
            // invalid entry.
            input.setSelection(input.getText().length());
            input.setError(null);
        } finally {
            settingText = false;
        }
    }

    private void showRangeError() {
        input.setError(format(min) + " \u2013 " + format(max));
    }

    private boolean inRange(V value) {
        return value.compareTo(min) >= 0 && value.compareTo(max) <= 0;
    }

    private V clamp(V value) {
        if (value.compareTo(min) < 0) {
            return min;
        }
        if (value.compareTo(max) > 0) {
            return max;
        }
        return value;
    }

    private static <V extends Comparable<V>> boolean equal(V a, V b) {
        // Compares by compareTo rather than equals, so values that compare as 0 count as
        // unchanged; two nulls are equal, and a null and a value are not.
        return a == null ? b == null : b != null && a.compareTo(b) == 0;
    }
}
