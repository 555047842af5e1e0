// Stand-in for Telerik UI for Android charts (not served by a registry): RadPieChartView, a plain view that draws
// pie and doughnut series with Canvas: slices clockwise from 12 o'clock, sized by value, coloured by their slice
// styles (or the palette), with their labels.
package com.telerik.widget.chart.visualization.pieChart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.telerik.widget.chart.engine.dataPoints.PieDataPoint;
import com.telerik.widget.chart.visualization.common.RadChartViewBase;
import com.telerik.widget.primitives.legend.LegendItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws pie and doughnut series itself with Canvas and never reads the chart's behaviors list, so
 * a ChartSelectionBehavior added to this chart selects and offsets no slice in this stub, unlike
 * Telerik's RadPieChartView, where tapping a slice selects it.
 */
public class RadPieChartView extends RadChartViewBase<PieSeries> {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RadPieChartView(Context context) {
        this(context, null);
    }

    public RadPieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelPaint.setTextSize(textPaint.getTextSize());
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setShadowLayer(2 * density, 0, 0, Color.BLACK);
    }

    /**
     * One entry per slice of every series: the series' legend title for it and its colours.
     */
    @Override
    public List<LegendItem> getLegendInfos() {
        List<LegendItem> items = new ArrayList<>();
        for (PieSeries series : getSeries()) {
            List<PieDataPoint> points = series.dataPoints();
            for (int i = 0; i < points.size(); i++) {
                LegendItem item = new LegendItem();
                String title = series.getLegendTitle(points.get(i));
                item.setTitle(title != null ? title : "");
                item.setFillColor(fillColor(series, i));
                SliceStyle style = series.sliceStyle(i);
                item.setStrokeColor(style != null ? style.strokeColor() : 0);
                items.add(item);
            }
        }
        return items;
    }

    @Override
    protected void drawChart(Canvas canvas) {
        float maxOffset = 0;
        for (PieSeries series : getSeries()) {
            maxOffset = Math.max(maxOffset, (float) series.sliceOffset() * density);
        }
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f - 8 * density - maxOffset;
        if (radius <= 0) {
            return;
        }
        for (PieSeries series : getSeries()) {
            drawSeries(canvas, series, centerX, centerY, radius);
        }
    }

    private void drawSeries(Canvas canvas, PieSeries series, float centerX, float centerY, float radius) {
        List<PieDataPoint> points = series.dataPoints();
        double total = 0;
        for (PieDataPoint point : points) {
            total += Math.max(0, point.getValue());
        }
        if (total <= 0) {
            return;
        }
        float inner = series instanceof DoughnutSeries ? radius * ((DoughnutSeries) series).innerRadiusFactor() : 0;
        float offset = (float) series.sliceOffset() * density;
        float start = -90f;
        for (int i = 0; i < points.size(); i++) {
            float sweep = (float) (360.0 * Math.max(0, points.get(i).getValue()) / total);
            if (sweep <= 0) {
                continue;
            }
            double middle = Math.toRadians(start + sweep / 2);
            float cx = centerX + (sweep < 360f ? (float) Math.cos(middle) * offset : 0);
            float cy = centerY + (sweep < 360f ? (float) Math.sin(middle) * offset : 0);
            RectF outerOval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
            Path slice = slicePath(cx, cy, radius, inner, start, sweep);

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fillColor(series, i));
            canvas.drawPath(slice, paint);

            SliceStyle style = series.sliceStyle(i);
            if (style != null && style.arcWidth() > 0) {
                float arcWidth = Math.min(style.arcWidth() * density, radius - inner);
                RectF arcOval = new RectF(outerOval);
                arcOval.inset(arcWidth / 2, arcWidth / 2);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(arcWidth);
                paint.setColor(style.arcColor());
                canvas.drawArc(arcOval, start, sweep, false, paint);
            }
            if (style != null && style.strokeWidth() > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(style.strokeWidth() * density);
                paint.setColor(style.strokeColor());
                canvas.drawPath(slice, paint);
            }

            Object label = points.get(i).getLabel();
            if (label != null) {
                float labelRadius = inner > 0 ? (inner + radius) / 2 : radius * 0.65f;
                float x = cx + (float) Math.cos(middle) * labelRadius;
                float y = cy + (float) Math.sin(middle) * labelRadius - (labelPaint.ascent() + labelPaint.descent()) / 2;
                canvas.drawText(label.toString(), x, y, labelPaint);
            }
            start += sweep;
        }
    }

    /**
     * A wedge from the centre, or a ring segment when there is a hole; a full circle for a slice
     * that is the whole pie.
     */
    private static Path slicePath(float cx, float cy, float radius, float inner, float start, float sweep) {
        Path path = new Path();
        RectF outer = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        if (sweep >= 360f) {
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addCircle(cx, cy, radius, Path.Direction.CW);
            if (inner > 0) {
                path.addCircle(cx, cy, inner, Path.Direction.CW);
            }
            return path;
        }
        if (inner > 0) {
            RectF innerOval = new RectF(cx - inner, cy - inner, cx + inner, cy + inner);
            path.arcTo(outer, start, sweep, true);
            path.arcTo(innerOval, start + sweep, -sweep, false);
        } else {
            path.moveTo(cx, cy);
            path.arcTo(outer, start, sweep, false);
        }
        path.close();
        return path;
    }

    private int fillColor(PieSeries series, int index) {
        SliceStyle style = series.sliceStyle(index);
        if (style != null && style.fillColor() != null) {
            return style.fillColor();
        }
        return paletteColor(series, index);
    }
}
