/*
 * A LinearLayout that pairs two child TextViews, a caption and a value, and forwards styling calls
 * to one or the other. The constructor first reads the caption position and builds both children,
 * either side by side in equal halves or stacked. Only then does it apply every other XML
 * attribute to the matching child. Caption text is kept apart from its optional format string, and
 * a change to either rebuilds the shown caption through one helper. Value-side accessors act
 * directly on the second child and keep no state of their own.
 */
package cz.solmetro.amber.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import cz.solmetro.amber.R;

/**
 * TextView with optional Caption/Title text
 */
public class CaptionTextView extends LinearLayout {

    /**
     * Kept to create the child TextViews and to resolve string resources in setCaptionText(int).
     */
    private Context _context;
    private TextView lblCaption;
    private TextView lblControl;
    /**
     * Read only in the constructor; orientation and child sizing are built from it once.
     */
    private CaptionPosition _captionPosition = CaptionPosition.BEFORE;
    private CharSequence _captionText = "";
    /**
     * An empty or null format shows the caption text as is; otherwise it is a String.format
     * pattern with the caption text as its single argument.
     */
    private String _captionFormat = "";


    public CaptionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this._context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CaptionTextView);
        // Must be read before createLayout, because orientation and layout params depend on it; an
        // unknown integer makes getByAttributeValue throw IllegalArgumentException.
        _captionPosition = CaptionPosition.getByAttributeValue(
                typedArray.getInt(R.styleable.CaptionTextView_caption_position, CaptionPosition.BEFORE.getAttributeValue())
        );
        // The children must exist before the loop below, since every attribute is applied to one
        // of them.
        createLayout();

        // Visits only the attributes actually present in the XML.
        for (int i = 0; i < typedArray.getIndexCount(); i++) {
            int attr = typedArray.getIndex(i);
            // Format and text each refresh the caption, so the result is the same whichever comes
            // first; format "%s:" with text "Name" shows "Name:".
            if (attr == R.styleable.CaptionTextView_caption_format) {
                _captionFormat = typedArray.getString(attr);
                setCaptionTextInternal();
            } else if (attr == R.styleable.CaptionTextView_caption_text) {
                _captionText = typedArray.getString(attr);
                setCaptionTextInternal();
            } else if (attr == R.styleable.CaptionTextView_caption_ellipsize) {
                TextUtils.TruncateAt value = convertTruncateAtFromAttribute(typedArray.getInt(attr, -1));
                // An unrecognised ellipsize value maps to null and is skipped, leaving the
                // TextView default.
                if (value != null) setCaptionEllipsize(value);
            } else if (attr == R.styleable.CaptionTextView_caption_gravity) {
                setCaptionGravity(typedArray.getInt(attr, -1));
            } else if (attr == R.styleable.CaptionTextView_android_text) {
                lblControl.setText(typedArray.getString(attr));
            } else if (attr == R.styleable.CaptionTextView_android_ellipsize) {
                TextUtils.TruncateAt value = convertTruncateAtFromAttribute(typedArray.getInt(attr, -1));
                if (value != null) setEllipsize(value);
            } else if (attr == R.styleable.CaptionTextView_text_gravity) {
                setTextGravity(typedArray.getInt(attr, -1));
            } else if (attr == R.styleable.CaptionTextView_caption_text_size) {
                // getDimensionPixelSize already returns pixels, so the size is set in
                // COMPLEX_UNIT_PX to avoid scaling it a second time.
                setCaptionTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimensionPixelSize(attr, 15));
            } else if (attr == R.styleable.CaptionTextView_android_textSize) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimensionPixelSize(attr, 15));
            } else if (attr == R.styleable.CaptionTextView_caption_text_color) {
                setCaptionTextColor(typedArray.getColorStateList(attr));
            } else if (attr == R.styleable.CaptionTextView_android_textColor) {
                setTextColor(typedArray.getColorStateList(attr));
            } else if (attr == R.styleable.CaptionTextView_caption_typeface) {
                setCaptionTypeface(convertTypefaceFromAttribute(typedArray.getInt(attr, 0)));
            } else if (attr == R.styleable.CaptionTextView_android_typeface) {
                setTypeface(convertTypefaceFromAttribute(typedArray.getInt(attr, 0)));
            }
        }

        // Returns the TypedArray to the framework; it must not be read after this.
        typedArray.recycle();
    }

    public CaptionTextView(Context context) {
        this(context, null);
    }

    private void createLayout() {
        // Clears existing children so that a rebuild leaves no duplicates.
        removeAllViews();
        setOrientationByCaptionPosition();
        // One params object is used for both children, so both follow the same width rule.
        LinearLayout.LayoutParams layoutParams = getLayoutParamsByCaptionPosition();

        lblCaption = new TextView(_context);
        lblCaption.setText("");
        addView(lblCaption, layoutParams);

        lblControl = new TextView(_context);
        lblControl.setText("");
        addView(lblControl, layoutParams);
    }

    private LinearLayout.LayoutParams getLayoutParamsByCaptionPosition() {
        // ABOVE stacks both at full width; BEFORE gives each zero width and weight 0.5, so the row
        // splits into equal halves whatever the text length.
        return _captionPosition == CaptionPosition.ABOVE ? new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ) : new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                0.5f
        );
    }

    private void setOrientationByCaptionPosition() {
        setOrientation(_captionPosition == CaptionPosition.ABOVE ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
    }
    private void setCaptionTextInternal() {
        // Called after any change to format or text so the shown caption always reflects both.
        lblCaption.setText(_captionFormat == null || _captionFormat.length() == 0 ? _captionText : String.format(_captionFormat, _captionText));
    }


    /**
     * Get reference to Caption TextView for accessing it directly
     */
    public TextView getCaptionView() {
        return lblCaption;
    }

    /**
     * Get reference to Control View (TextView in this case) for accessing it directly
     */
    public View getControlView() {
        return lblControl;
    }

    public CharSequence getCaptionText() {
        // Returns the raw text, not the formatted string shown in the caption view.
        return _captionText;
    }

    public void setCaptionText(CharSequence text) {
        _captionText = text;
        setCaptionTextInternal();
    }

    public void setCaptionText(int resId) {
        _captionText = _context.getString(resId);
        setCaptionTextInternal();
    }

    public TextUtils.TruncateAt getCaptionEllipsize() {
        return lblCaption.getEllipsize();
    }

    public void setCaptionEllipsize(@Nullable TextUtils.TruncateAt where) {
        lblCaption.setEllipsize(where);
    }

    public String getCaptionFormat() {
        return _captionFormat;
    }

    public void setCaptionFormat(String format) {
        _captionFormat = format;
        setCaptionTextInternal();
    }

    public int getCaptionGravity() {
        return lblCaption.getGravity();
    }

    public void setCaptionGravity(int gravity) {
        lblCaption.setGravity(gravity);
    }

    public float getCaptionTextSize() {
        // TextView reports the size in pixels, whatever unit it was set in.
        return lblCaption.getTextSize();
    }

    public void setCaptionTextSize(float size) {
        // Without a unit, TextView reads the size as scaled pixels (sp).
        lblCaption.setTextSize(size);
    }

    public void setCaptionTextSize(int unit, float size) {
        lblCaption.setTextSize(unit, size);
    }

    public ColorStateList getCaptionTextColor() {
        return lblCaption.getTextColors();
    }

    public void setCaptionTextColor(ColorStateList color) {
        lblCaption.setTextColor(color);
    }

    public void setCaptionTextColor(@ColorInt int color) {
        lblCaption.setTextColor(color);
    }

    public Typeface getCaptionTypeface() {
        return lblCaption.getTypeface();
    }

    public void setCaptionTypeface(Typeface typeface) {
        lblCaption.setTypeface(typeface);
    }

    public void setCaptionTypeface(Typeface typeface, int style) {
        lblCaption.setTypeface(typeface, style);
    }

    public CaptionPosition getCaptionPosition() {
        // No setter exists; the layout is built for this value in the constructor only.
        return _captionPosition;
    }

    public CharSequence getText() {
        return lblControl.getText();
    }

    public void setText(String text) {
        // Writes straight to the value child; nothing is cached here.
        lblControl.setText(text);
    }

    public void setText(int resId) {
        lblControl.setText(resId);
    }

    public TextUtils.TruncateAt getEllipsize() {
        return lblControl.getEllipsize();
    }

    public void setEllipsize(@Nullable TextUtils.TruncateAt where) {
        lblControl.setEllipsize(where);
    }

    public int getTextGravity() {
        return lblControl.getGravity();
    }

    public void setTextGravity(int gravity) {
        lblControl.setGravity(gravity);
    }

    public float getTextSize() {
        return lblControl.getTextSize();
    }

    public void setTextSize(float size) {
        lblControl.setTextSize(size);
    }

    public void setTextSize(int unit, float size) {
        lblControl.setTextSize(unit, size);
    }

    public ColorStateList getTextColor() {
        return lblControl.getTextColors();
    }

    public void setTextColor(ColorStateList color) {
        lblControl.setTextColor(color);
    }

    public void setTextColor(@ColorInt int color) {
        lblControl.setTextColor(color);
    }

    public Typeface getTypeface() {
        return lblControl.getTypeface();
    }

    public void setTypeface(Typeface typeface) {
        lblControl.setTypeface(typeface);
    }

    public void setTypeface(Typeface typeface, int style) {
        lblControl.setTypeface(typeface, style);
    }

    protected TextUtils.TruncateAt convertTruncateAtFromAttribute(int value) {
        // Maps the ellipsize attribute's integer: 1 START, 2 MIDDLE, 3 END, 4 MARQUEE; anything
        // else, including the -1 default, gives null, which callers treat as leaving the setting
        // unchanged.
        switch (value) {
            case 1: return TextUtils.TruncateAt.START;
            case 2: return TextUtils.TruncateAt.MIDDLE;
            case 3: return TextUtils.TruncateAt.END;
            case 4: return TextUtils.TruncateAt.MARQUEE;
        }
        return null;
    }

    protected Typeface convertTypefaceFromAttribute(int value) {
        // 1 SANS_SERIF, 2 SERIF, 3 MONOSPACE; any other value, including the 0 default, gives
        // Typeface.DEFAULT.
        switch (value) {
            case 1: return Typeface.SANS_SERIF;
            case 2: return Typeface.SERIF;
            case 3: return Typeface.MONOSPACE;
        }
        return Typeface.DEFAULT;
    }

    /**
     * Where the caption sits relative to the value; each constant carries the integer the
     * caption_position attribute uses for it.
     */
    public enum CaptionPosition {
        BEFORE(0), ABOVE(1);

        private int _attributeValue;

        CaptionPosition(int attributeValue) {
            _attributeValue = attributeValue;
        }

        public int getAttributeValue() {
            return _attributeValue;
        }

        public static CaptionPosition getByAttributeValue(int attributeValue) {
            // Linear scan over the constants; a value with no match, such as 2, throws rather than
            // falling back to BEFORE.
            for (CaptionPosition captionPosition : CaptionPosition.values())
                if (captionPosition.getAttributeValue() == attributeValue) return captionPosition;

            throw new IllegalArgumentException("Invalid CaptionPosition value: " + attributeValue);
        }
    }
}
