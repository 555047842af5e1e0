/*
 * An EditText InputFilter that rebuilds the text the edit would produce, then accepts or refuses
 * the whole edit from that text.
 */
package cz.solmetro.amber.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Rejects an edit that would leave more than the given number of digits after the decimal
 * separator ('.' or ','); with 0 digits no separator is accepted.
 */
public class DecimalDigitsInputFilter implements InputFilter {

    private final int digits;

    public DecimalDigitsInputFilter(int digits) {
        this.digits = digits;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The edit replaces dest from dstart to dend with source from start to end; e.g. typing
        // "45" after "12.3" gives "12.345".
        String result = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());

        int separator = -1;
        for (int i = 0; i < result.length(); i++) {
            char c = result.charAt(i);
            if (c == '.' || c == ',') {
                if (separator >= 0) {
                    // a second separator
                    return "";
                }
                separator = i;
            }
        }
        // Returning null keeps the edit as typed; returning "" discards it and leaves the field
        // unchanged.
        if (separator < 0) {
            return null;
        }
        // With 2 digits, "12.345" has 6 - 2 - 1 = 3 digits after the separator at index 2, so the
        // edit is refused.
        if (digits <= 0 || result.length() - separator - 1 > digits) {
            return "";
        }
        return null;
    }
}
