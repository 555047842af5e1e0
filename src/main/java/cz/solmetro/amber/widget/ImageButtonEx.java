package cz.solmetro.amber.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageButton;

import cz.solmetro.amber.R;

/**
 * Image button with special features.
 *
 */
public class ImageButtonEx extends ImageButton {

    private static final int DEFAULT_LABEL_BACKGROUND_COLOR = Color.BLUE;

    private static final int DEFAULT_LABEL_TEXT_COLOR = Color.WHITE;

    private static final int DEFAULT_LABEL_GRAVITY = Gravity.BOTTOM | Gravity.RIGHT;

    /**
     * Given in pixels, not scaled by screen density.
     */
    private static final int DEFAULT_LABEL_PADDING = 5; // 5 px

    // ====================
    // == tools fields ==
    // ===================

    private int _canvasWidth;

    /**
     * Set in onSizeChanged; both stay zero until the first layout, so the label is drawn at the
     * origin until then.
     */
    private int _canvasHeight;

    // ===================
    // == label fields ==
    // ===================

    private String _labelText;

    private Paint _labelBackgroundPaint;

    private Paint _labelTextPaint;

    private int _labelPadding;

    private int _labelGravity;

    private RectF _labelBackRect;

    private Rect _labelTextBounds;

    // ========================
    // == constructors ==
    // ========================

    /**
     * Creates an ImageButtonEx for the provided context.
     *
     * @param context
     *            The Context the view is running in.
     */
    public ImageButtonEx (final Context context) {
        this(context, null);
    }

    /**
     * Creates an ImageButtonEx for the provided context.
     *
     * @param context
     *            The Context the view is running in.
     * @param attrs
     *            The attributes of the XML tag that is inflating the view.
     */
    public ImageButtonEx (final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Defaults must exist before the attributes are read, because the color setters below read
        // the current Paint color.
        this.initializeFields();

        final TypedArray attrsTypedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageButtonEx);
        final int indexCount = attrsTypedArray.getIndexCount();
        // Only attributes set in the XML are visited, so any value left unset keeps its default
        // from initializeFields.
        for (int i = 0; i < indexCount; i++) {
            final int attr = attrsTypedArray.getIndex(i);
            if (attr == R.styleable.ImageButtonEx_labelText) {
                this.setLabelText(attrsTypedArray.getString(attr));
            } else if (attr == R.styleable.ImageButtonEx_labelTextColor) {
                this.setLabelTextColor(attrsTypedArray.getColor(attr, DEFAULT_LABEL_TEXT_COLOR));
            } else if (attr == R.styleable.ImageButtonEx_labelBackgroundColor) {
                this.setLabelBackgroundColor(attrsTypedArray.getColor(attr, DEFAULT_LABEL_BACKGROUND_COLOR));
            } else if (attr == R.styleable.ImageButtonEx_labelPadding) {
                // The padding is read as a plain int in pixels, not as a dimension.
                this.setLabelPadding(attrsTypedArray.getInt(attr, DEFAULT_LABEL_PADDING));
            } else if (attr == R.styleable.ImageButtonEx_labelGravity) {
                this.setLabelGravity(attrsTypedArray.getInt(attr, DEFAULT_LABEL_GRAVITY));
            }
        }
        // Returns the TypedArray to the system pool; it must not be used after this.
        attrsTypedArray.recycle();
    }

    // ===========================================================
    // == getters / setters of labels ==
    // ===========================================================

    /**
     * Gets label text.
     *
     * @return Label text.
     */
    public String getLabelText () {
        return this._labelText;
    }

    /**
     * Sets label text and redraws label.
     *
     * @param labelText
     *            Label text to set.
     */
    public void setLabelText (final String labelText) {
        this._labelText = labelText;
        this.invalidate();
    }

    /**
     * Sets label text and redraws label.
     *
     * @param labelResId
     *            Label text resource id to set.
     */
    public void setLabelText (final int labelResId) {
        this.setLabelText(this.getContext().getString(labelResId));
    }

    /**
     * Gets label text color.
     *
     * @return Label text color.
     */
    public int getLabelTextColor () {
        return this._labelTextPaint.getColor();
    }

    /**
     * Sets label text color and redraws label.
     *
     * @param labelTextColor
     *            Label text color to set.
     */
    public void setLabelTextColor (final int labelTextColor) {
        // Redraws only when the color actually changes. The new color is set right after
        // invalidate; the redraw runs later, so it still sees the new color.
        if (this._labelTextPaint.getColor() != labelTextColor)
            this.invalidate();
        this._labelTextPaint.setColor(labelTextColor);
    }

    /**
     * Sets label text color and redraws label.
     *
     * @param labelTextColorResId
     *            Label text color resource id to set.
     */
    public void setLabelTextColorRes (final int labelTextColorResId) {
        this.setLabelTextColor(this.getContext().getResources().getColor(labelTextColorResId));
    }

    /**
     * Gets label background color.
     *
     * @return Label background color.
     */
    public int getLabelBackgroundColor () {
        return this._labelBackgroundPaint.getColor();
    }

    /**
     * Sets label background color and redraws label.
     *
     * @param labelBackgroundColor
     *            Label background color to set.
     */
    public void setLabelBackgroundColor (final int labelBackgroundColor) {
        if (this._labelBackgroundPaint.getColor() != labelBackgroundColor)
            this.invalidate();
        this._labelBackgroundPaint.setColor(labelBackgroundColor);
    }

    /**
     * Sets label background color and redraws label.
     *
     * @param labelBackgroundColorResId
     *            Label text color resource id to set.
     */
    public void setLabelBackgroundColorRes (final int labelBackgroundColorResId) {
        this.setLabelBackgroundColor(this.getContext().getResources().getColor(labelBackgroundColorResId));
    }

    /**
     * Gets label padding.
     *
     * @return Label padding.
     */
    public int getLabelPadding () {
        return this._labelPadding;
    }

    /**
     * Sets label padding and redraws label.
     *
     * @param labelPadding
     *            Label label padding.
     */
    public void setLabelPadding (final int labelPadding) {
        if (labelPadding != this._labelPadding)
            this.invalidate();
        this._labelPadding = labelPadding;
    }

    /**
     * Gets label gravity.
     *
     * @return Label label gravity.
     */
    public int getLabelGravity () {
        return this._labelGravity;
    }

    /**
     * Sets label gravity.
     *
     * @param labelGravity
     *            Label label gravity to set.
     */
    public void setLabelGravity (final int labelGravity) {
        int pLabelGravity = labelGravity;
        // An empty horizontal part defaults to LEFT, so a bare BOTTOM value becomes BOTTOM|LEFT.
        if ((pLabelGravity & Gravity.HORIZONTAL_GRAVITY_MASK) == 0) {
            pLabelGravity = pLabelGravity | Gravity.LEFT;
        }
        // An empty vertical part defaults to TOP.
        if ((pLabelGravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
            pLabelGravity = pLabelGravity | Gravity.TOP;
        }
        if (pLabelGravity != this._labelGravity)
            this.invalidate();
        this._labelGravity = pLabelGravity;
    }

    // =============================================================
    // == basic drawing handlers of ImageImageButtonEx ==
    // =============================================================

    @Override
    protected void onSizeChanged (final int w, final int h, final int oldw, final int oldh) {
        // Stores the size for paintLabel, which places the label by fractions of the view size.
        this._canvasWidth = w;
        this._canvasHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw (final Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after the image, so the label sits on top of it.
        this.paintLabel(canvas);
    }

    // ==================================
    // == methods for drawing features ==
    // ===================================

    /**
     * Draw label on canvas.
     *
     * @param canvas
     *            Canvas to draw on it.
     */
    private void paintLabel (final Canvas canvas) {
        // A null or empty label draws nothing.
        if ((this._labelText != null) && (!this._labelText.equals(""))) {
            final Paint labelTextPaint = this._labelTextPaint;
            labelTextPaint.getTextBounds(this._labelText, 0, this._labelText.length(), this._labelTextBounds);

            float pivotX;
            float pivotY;

            switch (this._labelGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                case Gravity.LEFT:
                    // LEFT centers the label at a quarter of the width, for example x = 25 on a
                    // 100 px wide view.
                    pivotX = this._canvasWidth / 4;
                    break;
                case Gravity.RIGHT:
                    // Integer division happens before the multiplication: a width of 102 gives 3 *
                    // 25 = 75, not 76.5.
                    pivotX = 3 * (this._canvasWidth / 4);
                    break;
                default:
                    // Any other horizontal value, such as CENTER_HORIZONTAL, centers the label.
                    pivotX = this._canvasWidth / 2;
                    break;
            }
            switch (this._labelGravity & Gravity.VERTICAL_GRAVITY_MASK) {
                case Gravity.TOP:
                    pivotY = this._canvasHeight / 4;
                    break;
                case Gravity.BOTTOM:
                    pivotY = 3 * (this._canvasHeight / 4);
                    break;
                default:
                    pivotY = this._canvasHeight / 2;
                    break;
            }
            // Moves the baseline down so the glyphs are centered on pivotY: with ascent -15 and
            // descent 5, (5+15)/2-5 = 5.
            final float textVerticalCorrectionOfBaseLine = (this._labelTextPaint.descent() - this._labelTextPaint.ascent()) / 2
                    - this._labelTextPaint.descent();
            final float textBaseLinePivotY = pivotY + textVerticalCorrectionOfBaseLine;

            // The background is centered on the pivot and grows by the padding on each side; text
            // 40 px wide with padding 5 gives a box 50 px wide.
            final float backX = pivotX - this._labelTextBounds.width() / 2 - this._labelPadding;
            final float backY = pivotY - this._labelTextBounds.height() / 2 - this._labelPadding;
            this._labelBackRect.set(backX, backY, backX + this._labelTextBounds.width() + 2 * this._labelPadding, backY
                    + this._labelTextBounds.height() + 2 * this._labelPadding);
            canvas.drawRoundRect(this._labelBackRect, 5, 5, this._labelBackgroundPaint);
            canvas.drawText(this._labelText, pivotX, textBaseLinePivotY, this._labelTextPaint);
        }
    }

    // ========================
    // == utility methods ==
    // ========================

    /**
     * Initialize all fields of this class.
     */
    private void initializeFields () {
        this._labelText = null;
        this._labelPadding = DEFAULT_LABEL_PADDING;
        this._labelGravity = DEFAULT_LABEL_GRAVITY;
        this._labelBackgroundPaint = new Paint();
        this._labelBackgroundPaint.setColor(DEFAULT_LABEL_BACKGROUND_COLOR);
        this._labelBackgroundPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this._labelTextPaint = new Paint();
        this._labelTextPaint.setTextSize(20);
        this._labelTextPaint.setColor(DEFAULT_LABEL_TEXT_COLOR);
        this._labelTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        this._labelTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // Center alignment makes drawText treat pivotX as the middle of the text, which matches
        // the centered background.
        this._labelTextPaint.setTextAlign(Paint.Align.CENTER);
        this._labelTextBounds = new Rect();
        this._labelBackRect = new RectF();
    }
}
