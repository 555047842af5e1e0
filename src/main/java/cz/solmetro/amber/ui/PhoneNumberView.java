/*
 * Underlines its text so it looks tappable and, on a tap, hands the trimmed text to the dialer as
 * a tel URI; the user still has to start the call.
 */
package cz.solmetro.amber.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text showing a phone number; a tap opens the dialer with it. Empty text does nothing.
 */
public class PhoneNumberView extends AppCompatTextView {

    public PhoneNumberView(Context context) {
        this(context, null);
    }

    public PhoneNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        setOnClickListener(v -> dial());
    }

    private void dial() {
        String number = getText() == null ? "" : getText().toString().trim();
        if (number.isEmpty()) {
            return;
        }
        // Uri.fromParts encodes the number, so characters such as '#' stay part of it instead of
        // breaking the URI.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null));
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // a device without a dialer: the number stays readable
        }
    }
}
