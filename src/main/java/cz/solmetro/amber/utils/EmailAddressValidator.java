/*
 * Checks an EditText or a raw value against Patterns.EMAIL_ADDRESS, returning null for an
 * acceptable value and an error Result otherwise.
 */
package cz.solmetro.amber.utils;

import android.content.Context;
import android.util.Patterns;
import android.widget.EditText;

import cz.solmetro.amber.R;

/**
 * Accepts an empty text or one e-mail address, e.g. "jan.novak@example.com".
 */
public class EmailAddressValidator implements IValidator<EditText>, IValueValidator {

    @Override
    public Result validate(EditText control, String caption) {
        // With no control there is nothing to report, so this returns null, the same answer as for
        // a valid value.
        if (control == null) {
            return null;
        }
        return validateValue(control.getText(), caption, control.getContext());
    }

    @Override
    public Result validateValue(Object value, String caption, Context context) {
        // The text is trimmed first, so spaces around an address are not an error and a blank
        // field passes.
        String text = value == null ? "" : value.toString().trim();
        if (text.isEmpty() || Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
            return null;
        }
        // A null caption is formatted into the message as an empty text.
        return new Result(Result.ResultType.ERROR,
                context.getString(R.string.utils_validator_email_address, caption == null ? "" : caption));
    }
}
