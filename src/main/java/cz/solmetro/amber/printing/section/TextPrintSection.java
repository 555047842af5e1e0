/*
 * Section with fixed text, given either directly or as a string resource id resolved at print time
 * through the context passed to getText.
 */
package cz.solmetro.amber.printing.section;

import android.content.Context;

import cz.solmetro.amber.utils.ToStringHelper;

public class TextPrintSection extends CharsPrintSection {
    private final CharSequence _text;
    private final int _stringResId;

    public TextPrintSection() {
        this("");
    }

    public TextPrintSection(CharSequence text) {
        _text = text;
        _stringResId = -1;
    }

    public TextPrintSection(int stringResId) {
        _stringResId = stringResId;
        _text = null;
    }

    @Override
    public CharSequence getText(Context context) {
        // An id of zero or more selects the resource. The text constructors store -1, so the
        // literal text is returned; the no-argument constructor's text is empty.
        if (_stringResId > -1) {
            return context.getString(_stringResId);
        } else {
            return _text;
        }
    }

    @Override
    public String toString() {
        return new ToStringHelper(this)
                .add("Text", _text)
                .add("StringResId", _stringResId)
                .toString();
    }
}
