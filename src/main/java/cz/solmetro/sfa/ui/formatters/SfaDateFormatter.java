/*
 * Formats an SfaDate by converting it to a Date and printing it in the default locale's date
 * style, returning the constructor's text for a null value.
 */
package cz.solmetro.sfa.ui.formatters;

import android.content.Context;

import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.formatters.IFormatter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class SfaDateFormatter implements IFormatter<SfaDate> {
    private final String                        _nullReplacement;
    private final DateFormat                    _dateFormatter;

    /**
     * The argument is stored as the text returned for a null date and must not be null.
     */
    public SfaDateFormatter(String strDateFormat) {
        if (strDateFormat == null) {
            throw new IllegalArgumentException();
        }

        _nullReplacement = strDateFormat;
        // One DateFormat is created per instance and shared by every format call on that instance.
        _dateFormatter = SimpleDateFormat.getDateInstance();
    }

    @Override
    public String format(Context context, SfaDate value) {
        if (value == null) {
            return _nullReplacement;
        }
        else {
            return _dateFormatter.format(value.toDate());
        }
    }
}
