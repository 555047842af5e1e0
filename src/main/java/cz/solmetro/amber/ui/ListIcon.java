/*
 * Draws a filled circle in a fixed-size view; the setColor overloads reduce text, resource ids and
 * colourable values to one ARGB colour or to none, and onDraw skips drawing when there is none.
 */
package cz.solmetro.amber.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import cz.solmetro.amber.utils.ColorUtils;

/**
 * Small filled circle at the start of a list row that shows the item's colour (its state,
 * category...). Without a colour nothing is drawn.
 */
public class ListIcon extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * False until a colour is applied, so a new icon draws nothing.
     */
    private boolean hasColor;

    public ListIcon(Context context) {
        this(context, null);
    }

    public ListIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Text as "#RRGGBB" or "#AARRGGBB", the '#' may be missing; null or unknown text clears the
     * colour.
     */
    public void setColor(String color) {
        ColorStateList parsed = ColorUtils.parseColor(color);
        if (parsed == null) {
            clearColor();
        } else {
            // Only the default colour of the parsed list is used; state colours are ignored.
            applyColor(parsed.getDefaultColor());
        }
    }

    /**
     * A colour resource; 0 clears the colour.
     */
    public void setColor(@ColorRes int colorResId) {
        if (colorResId == 0) {
            clearColor();
        } else {
            applyColor(ContextCompat.getColor(getContext(), colorResId));
        }
    }

    public void setColor(IColorableByResource colorable) {
        // A null colourable counts as resource 0 and clears the colour.
        setColor(colorable == null ? 0 : colorable.getResourceColor());
    }

    private void applyColor(int color) {
        paint.setColor(color);
        hasColor = true;
        // invalidate schedules onDraw so the new colour shows.
        invalidate();
    }

    private void clearColor() {
        hasColor = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 12dp plus padding, e.g. 24 px plus 8 px = 32 px at density 2 with 4 px on each
        // side; resolveSize lets an exact or smaller parent size win.
        int size = Math.round(12 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasColor) {
            return;
        }
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The radius is half the smaller inner side, e.g. a 32 by 40 px view with 4 px padding
        // gives 24 by 32 inside, radius 12, centred at (16, 20).
        float radius = Math.min(width, height) / 2f;
        canvas.drawCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f, radius, paint);
    }
}
