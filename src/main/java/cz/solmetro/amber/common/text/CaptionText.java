/*
 * Turns a Text into a caption by appending a colon; for example, "Name" becomes "Name:".
 */
package cz.solmetro.amber.common.text;

import android.content.Context;

import androidx.annotation.StringRes;

import cz.solmetro.amber.common.Text;

import java.io.IOException;

public final class CaptionText implements Text {
    private final Text origin;

    public CaptionText(final Context context, final @StringRes int resId) {
        this(new ResourceText(context, resId));
    }

    public CaptionText(final String text) {
        this(new StringAsText(text));
    }

    public CaptionText(final Text origin) {
        this.origin = origin;
    }

    @Override
    public String asString() throws IOException {
        // The origin is read on every call, so a changed value is picked up each time. No space is
        // added before or after the colon.
        return String.format("%s:", origin.asString());
    }
}
