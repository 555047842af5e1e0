/*
 * Renders a Boolean as one of two configurable texts, each held as a StrRes and resolved against
 * the Context when formatted. The defaults are the app's yes and no string resources. A null value
 * never reaches getString through format, which returns the base class's null text instead.
 */
package cz.solmetro.amber.formatters;

import android.content.Context;

import cz.solmetro.amber.R;
import cz.solmetro.amber.utils.StrRes;

public class BooleanFormatter extends NullableStringFormatterBase<Boolean>
{
    private final StrRes _trueValue;
    private final StrRes _falseValue;

    public BooleanFormatter()
    {
        this(new StrRes(R.string.yes), new StrRes(R.string.no));
    }

    public BooleanFormatter(String trueValue, String falseValue)
    {
        this(new StrRes(trueValue), new StrRes(falseValue));
    }

    public BooleanFormatter(int trueValueResId, int falseValueResId)
    {
        this(new StrRes(trueValueResId), new StrRes(falseValueResId));
    }

    /**
     * The simpler constructors funnel into this one. It and the two below are the only ones that
     * store the texts, and this one leaves the null text at the base default.
     */
    public BooleanFormatter(StrRes trueValue, StrRes falseValue)
    {
        super();
        _trueValue = trueValue;
        _falseValue = falseValue;
    }

    public BooleanFormatter(StrRes trueValue, StrRes falseValue, String nullString)
    {
        super(nullString);
        _trueValue = trueValue;
        _falseValue = falseValue;
    }

    public BooleanFormatter(StrRes trueValue, StrRes falseValue, Integer nullStringResId)
    {
        super(nullStringResId);
        _trueValue = trueValue;
        _falseValue = falseValue;
    }

    @Override
    public String getString(Context context, Boolean value)
    {
        return value ? _trueValue.getText(context) : _falseValue.getText(context);
    }
}
