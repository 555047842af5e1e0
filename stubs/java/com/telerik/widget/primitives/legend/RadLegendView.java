// Stand-in for Telerik UI for Android charts (not served by a registry): RadLegendView, a plain view that lists the
// entries of its legend provider, one row each: a colour swatch and the title.
package com.telerik.widget.primitives.legend;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.Collections;
import java.util.List;

public class RadLegendView extends View {
    private LegendInfoProvider legendProvider;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint swatchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public RadLegendView(Context context) {
        this(context, null);
    }

    public RadLegendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public void setLegendProvider(LegendInfoProvider legendProvider) {
        this.legendProvider = legendProvider;
        requestLayout();
        invalidate();
    }

    private List<LegendItem> items() {
        if (legendProvider == null) {
            return Collections.emptyList();
        }
        List<LegendItem> items = legendProvider.getLegendInfos();
        return items != null ? items : Collections.<LegendItem>emptyList();
    }

    private float rowHeight() {
        return Math.max(textPaint.getFontSpacing(), 14 * density) + 6 * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        List<LegendItem> items = items();
        float width = 0;
        for (LegendItem item : items) {
            width = Math.max(width, textPaint.measureText(item.getTitle() == null ? "" : item.getTitle()));
        }
        int desiredWidth = (int) Math.ceil(width + 30 * density) + getPaddingLeft() + getPaddingRight();
        int desiredHeight = (int) Math.ceil(items.size() * rowHeight()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float rowHeight = rowHeight();
        float swatch = 12 * density;
        float left = getPaddingLeft() + 4 * density;
        float textLeft = left + swatch + 8 * density;
        float textWidth = Math.max(0, getWidth() - getPaddingRight() - textLeft);
        float y = getPaddingTop();
        for (LegendItem item : items()) {
            float top = y + (rowHeight - swatch) / 2f;
            swatchPaint.setStyle(Paint.Style.FILL);
            swatchPaint.setColor(item.getFillColor());
            canvas.drawRect(left, top, left + swatch, top + swatch, swatchPaint);
            if (item.getStrokeColor() != 0) {
                swatchPaint.setStyle(Paint.Style.STROKE);
                swatchPaint.setStrokeWidth(density);
                swatchPaint.setColor(item.getStrokeColor());
                canvas.drawRect(left, top, left + swatch, top + swatch, swatchPaint);
            }
            String title = item.getTitle() == null ? "" : item.getTitle();
            CharSequence shown = TextUtils.ellipsize(title, new android.text.TextPaint(textPaint), textWidth,
                    TextUtils.TruncateAt.END);
            float baseline = y + rowHeight / 2f - (textPaint.ascent() + textPaint.descent()) / 2f;
            canvas.drawText(shown.toString(), textLeft, baseline, textPaint);
            y += rowHeight;
        }
    }
}
