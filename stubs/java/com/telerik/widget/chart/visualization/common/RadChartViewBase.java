// Stand-in for Telerik UI for Android charts (not served by a registry): RadChartViewBase, a plain view holding a
// chart's series, palette, behaviors and the content shown when there is nothing to plot; the cartesian and pie
// charts draw on it.
package com.telerik.widget.chart.visualization.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.telerik.widget.chart.visualization.behaviors.ChartBehavior;
import com.telerik.widget.palettes.ChartPalette;
import com.telerik.widget.primitives.legend.LegendInfoProvider;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public abstract class RadChartViewBase<T extends ChartSeries> extends View implements LegendInfoProvider {
    private static final int[] DEFAULT_PALETTE = {
            0xFF1E98E4, 0xFFFFC500, 0xFFFF2A00, 0xFF35C399, 0xFF9C27B0, 0xFF8BC34A, 0xFFFF6F00, 0xFF795548
    };

    private final List<T> series = new SeriesList();
    private final List<ChartBehavior> behaviors = new ArrayList<>();
    private ChartPalette palette = new ChartPalette(DEFAULT_PALETTE);
    private Object emptyContent;

    protected final float density;
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    protected RadChartViewBase(Context context) {
        this(context, null);
    }

    protected RadChartViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    /**
     * Adding or removing a series redraws the chart.
     */
    public List<T> getSeries() {
        return series;
    }

    public List<ChartBehavior> getBehaviors() {
        return behaviors;
    }

    /**
     * Null leaves series and slices without colours of their own grey.
     */
    public void setPalette(ChartPalette palette) {
        this.palette = palette;
        invalidate();
    }

    /**
     * Shown (as text) instead of the chart while no series has a data item.
     */
    public void setEmptyContent(Object emptyContent) {
        this.emptyContent = emptyContent;
        invalidate();
    }

    /**
     * The colour for the index-th series or slice that has none of its own.
     */
    protected int paletteColor(ChartSeries owner, int index) {
        if (palette == null || (owner != null && !owner.getCanApplyPalette())) {
            return Color.GRAY;
        }
        return palette.getFill(index);
    }

    protected boolean hasData() {
        for (T s : series) {
            if (s.getData().iterator().hasNext()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasData()) {
            if (emptyContent != null) {
                String text = emptyContent.toString();
                float x = (getWidth() - textPaint.measureText(text)) / 2f;
                float y = getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2f;
                canvas.drawText(text, x, y, textPaint);
            }
            return;
        }
        drawChart(canvas);
    }

    /**
     * Draws the series; called only when some series has data.
     */
    protected abstract void drawChart(Canvas canvas);

    private final class SeriesList extends AbstractList<T> {
        private final List<T> items = new ArrayList<>();

        @Override
        public T get(int index) {
            return items.get(index);
        }

        @Override
        public int size() {
            return items.size();
        }

        @Override
        public void add(int index, T element) {
            items.add(index, element);
            changed();
        }

        @Override
        public T set(int index, T element) {
            T old = items.set(index, element);
            changed();
            return old;
        }

        @Override
        public T remove(int index) {
            T old = items.remove(index);
            changed();
            return old;
        }

        private void changed() {
            requestLayout();
            invalidate();
        }
    }
}
