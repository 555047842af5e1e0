/*
 * Builds a vertical LinearLayout whose first child is a bold label created in code, with its text
 * read from the layout's android:text attribute.
 */
package cz.solmetro.amber.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Vertical group of views under a label line. The label comes from android:text in the layout or
 * from setLabel; an empty label hides the line.
 */
public class GroupLayout extends LinearLayout {

    private final TextView label;

    public GroupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        label = new TextView(context);
        label.setTypeface(label.getTypeface(), Typeface.BOLD);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Converts 4dp to pixels, for example 8 px at density 2, used as top and bottom padding.
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
        label.setPadding(0, padding, 0, padding);
        // the label line stays first; children from the layout are added after it
        super.addView(label, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        CharSequence text = null;
        if (attrs != null) {
            // Reads android:text alone, so index 0 of the array is that attribute; recycle returns
            // the array to the system.
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            text = a.getText(0);
            a.recycle();
        }
        setLabel(text == null ? null : text.toString());
    }

    public void setLabel(String text) {
        label.setText(text);
        // Both null and "" hide the label, so no empty bold line takes space.
        label.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
