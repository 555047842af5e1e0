package cz.solmetro.amber.utils;

import android.content.Context;

/**
 * A validator that can also check a value that is not shown in a control.
 */
public interface IValueValidator {

    /**
     * @param caption the property caption for the message; may be null
     * @return null when the value is valid, otherwise an ERROR or WARNING result
     */
    Result validateValue(Object value, String caption, Context context);
}
