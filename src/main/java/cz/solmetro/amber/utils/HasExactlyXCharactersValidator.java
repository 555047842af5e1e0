/*
 * A length check that works on an EditText or on a bare value; validate only unwraps the control's
 * text and context and hands them to validateValue.
 */
package cz.solmetro.amber.utils;

import android.content.Context;
import android.widget.EditText;

import cz.solmetro.amber.R;

/**
 * Accepts an empty text or one of exactly the given length, e.g. 9 for a phone number without the
 * country code. Leading and trailing spaces are not counted.
 */
public class HasExactlyXCharactersValidator implements IValidator<EditText>, IValueValidator {

    private final int _length;

    public HasExactlyXCharactersValidator(int length) {
        _length = length;
    }

    @Override
    public Result validate(EditText control, String caption) {
        if (control == null) {
            return null;
        }
        return validateValue(control.getText(), caption, control.getContext());
    }

    @Override
    public Result validateValue(Object value, String caption, Context context) {
        // A null value counts as empty text, so it passes. With length 9, " 123456789 " passes
        // after trimming, while "12345" gives an ERROR.
        String text = value == null ? "" : value.toString().trim();
        if (text.isEmpty() || text.length() == _length) {
            return null;
        }
        return new Result(Result.ResultType.ERROR,
                context.getString(R.string.utils_validator_exact_length, caption == null ? "" : caption, _length));
    }
}
