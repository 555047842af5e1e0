// Stand-in for Telerik UI for Android charts (not served by a registry): RadCartesianChartView, a plain view that
// draws categorical series (bars, lines, splines, areas) over a categorical horizontal axis and a linear vertical
// axis with Canvas; with a ChartPanAndZoomBehavior a pinch zooms and a drag pans along the categories.
package com.telerik.widget.chart.visualization.cartesianChart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.telerik.android.common.Function;
import com.telerik.widget.chart.engine.axes.AxisTickModel;
import com.telerik.widget.chart.engine.axes.common.AxisLabelFitMode;
import com.telerik.widget.chart.engine.dataPoints.CategoricalDataPoint;
import com.telerik.widget.chart.visualization.behaviors.ChartBehavior;
import com.telerik.widget.chart.visualization.behaviors.ChartPanAndZoomBehavior;
import com.telerik.widget.chart.visualization.cartesianChart.axes.CartesianAxis;
import com.telerik.widget.chart.visualization.cartesianChart.series.categorical.AreaSeries;
import com.telerik.widget.chart.visualization.cartesianChart.series.categorical.BarSeries;
import com.telerik.widget.chart.visualization.cartesianChart.series.categorical.CategoricalSeries;
import com.telerik.widget.chart.visualization.cartesianChart.series.categorical.LineSeries;
import com.telerik.widget.chart.visualization.cartesianChart.series.categorical.SplineAreaSeries;
import com.telerik.widget.chart.visualization.cartesianChart.series.categorical.SplineSeries;
import com.telerik.widget.chart.visualization.common.RadChartViewBase;
import com.telerik.widget.primitives.legend.LegendItem;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RadCartesianChartView extends RadChartViewBase<CategoricalSeries> {
    private static final float MAX_ZOOM = 10f;

    private CartesianAxis horizontalAxis;
    private CartesianAxis verticalAxis;
    private CartesianChartGrid grid;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private float zoom = 1f;
    private float panOffset;
    private final RectF plot = new RectF();
    private float lastTouchX;

    public RadCartesianChartView(Context context) {
        this(context, null);
    }

    public RadCartesianChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomAround(detector.getFocusX(), zoom * detector.getScaleFactor());
                return true;
            }
        });
    }

    /**
     * The axis type is never looked at: drawChart always lays categories along this axis and
     * values up the vertical one, unlike Telerik, where the axis types set how the chart lays them
     * out.
     */
    public void setHorizontalAxis(CartesianAxis horizontalAxis) {
        this.horizontalAxis = horizontalAxis;
        invalidate();
    }

    public void setVerticalAxis(CartesianAxis verticalAxis) {
        this.verticalAxis = verticalAxis;
        invalidate();
    }

    public void setGrid(CartesianChartGrid grid) {
        this.grid = grid;
        invalidate();
    }

    /**
     * One entry per series: its legend title (empty when none) and its colour.
     */
    @Override
    public List<LegendItem> getLegendInfos() {
        List<LegendItem> items = new ArrayList<>();
        List<CategoricalSeries> series = getSeries();
        for (int i = 0; i < series.size(); i++) {
            LegendItem item = new LegendItem();
            item.setTitle(series.get(i).getLegendTitle() != null ? series.get(i).getLegendTitle() : "");
            item.setFillColor(fillColor(series.get(i), i));
            item.setStrokeColor(strokeColor(series.get(i), i));
            items.add(item);
        }
        return items;
    }

    @Override
    protected void drawChart(Canvas canvas) {
        List<CategoricalSeries> seriesList = getSeries();
        List<List<CategoricalDataPoint>> pointsPerSeries = new ArrayList<>();
        Map<Object, Integer> categories = new LinkedHashMap<>();
        double min = 0;
        double max = 0;
        for (CategoricalSeries series : seriesList) {
            List<CategoricalDataPoint> points = series.dataPoints();
            pointsPerSeries.add(points);
            for (CategoricalDataPoint point : points) {
                if (!categories.containsKey(point.getCategory())) {
                    categories.put(point.getCategory(), categories.size());
                }
                if (!Double.isNaN(point.getValue()) && !Double.isInfinite(point.getValue())) {
                    min = Math.min(min, point.getValue());
                    max = Math.max(max, point.getValue());
                }
            }
        }
        if (categories.isEmpty()) {
            return;
        }
        if (max == min) {
            max = min + 1;
        }

        // Value axis: about four round steps from min to max, e.g. 0..137 gives 0, 50, 100, 150.
        double step = niceStep((max - min) / 4.0);
        double axisMin = Math.floor(min / step) * step;
        double axisMax = Math.ceil(max / step) * step;
        List<Double> ticks = new ArrayList<>();
        List<String> tickLabels = new ArrayList<>();
        for (int i = 0; axisMin + i * step <= axisMax + step / 2; i++) {
            double tick = axisMin + i * step;
            ticks.add(tick);
            tickLabels.add(tickLabel(tick));
        }

        List<Object> categoryKeys = new ArrayList<>(categories.keySet());
        List<String> categoryLabels = new ArrayList<>();
        for (Object category : categoryKeys) {
            categoryLabels.add(categoryLabel(category));
        }

        float pad = 8 * density;
        float lineHeight = textPaint.getFontSpacing();
        float left = pad + (verticalAxis != null ? maxWidth(tickLabels) + 4 * density : 0);
        AxisLabelFitMode fitMode = horizontalAxis != null ? horizontalAxis.getLabelFitMode() : AxisLabelFitMode.NONE;
        float bottomArea = 0;
        if (horizontalAxis != null) {
            if (fitMode == AxisLabelFitMode.ROTATE) {
                bottomArea = maxWidth(categoryLabels) * 0.7071f + lineHeight;
            } else if (fitMode == AxisLabelFitMode.MULTI_LINE) {
                bottomArea = 2 * lineHeight;
            } else {
                bottomArea = lineHeight;
            }
            bottomArea = Math.min(bottomArea + 4 * density, getHeight() / 2f);
        }
        plot.set(left, pad + lineHeight / 2, getWidth() - pad, getHeight() - pad - bottomArea);
        if (plot.width() <= 0 || plot.height() <= 0) {
            return;
        }
        clampPan();
        int count = categoryKeys.size();
        float slot = plot.width() * zoom / count;
        float originX = plot.left - panOffset;
        ValueScale scale = new ValueScale(axisMin, axisMax, plot);

        // grid and axes
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        if (grid != null) {
            paint.setColor(Color.rgb(0xE0, 0xE0, 0xE0));
            for (double tick : ticks) {
                float y = scale.y(tick);
                canvas.drawLine(plot.left, y, plot.right, y, paint);
            }
            if (grid.getHorizontalAxis() != null && grid.getHorizontalAxis() == horizontalAxis) {
                for (int i = 0; i <= count; i++) {
                    float x = originX + i * slot;
                    if (x >= plot.left - 0.5f && x <= plot.right + 0.5f) {
                        canvas.drawLine(x, plot.top, x, plot.bottom, paint);
                    }
                }
            }
        }
        paint.setColor(Color.GRAY);
        canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);
        canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);

        // axis labels
        if (verticalAxis != null) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            for (int i = 0; i < ticks.size(); i++) {
                float y = scale.y(ticks.get(i)) - (textPaint.ascent() + textPaint.descent()) / 2;
                canvas.drawText(tickLabels.get(i), plot.left - 4 * density, y, textPaint);
            }
        }
        if (horizontalAxis != null) {
            drawCategoryLabels(canvas, categoryLabels, fitMode, originX, slot, lineHeight);
        }
        textPaint.setTextAlign(Paint.Align.LEFT);

        // series, clipped to the plot
        int save = canvas.save();
        canvas.clipRect(plot);
        int barSeriesCount = 0;
        for (CategoricalSeries series : seriesList) {
            // All bar series share one cluster per category, so their bars always stand side by
            // side; this stub has no combine mode to stack them, unlike Telerik, where a series'
            // combine mode can stack bars.
            if (series instanceof BarSeries) {
                barSeriesCount++;
            }
        }
        int barIndex = 0;
        for (int i = 0; i < seriesList.size(); i++) {
            CategoricalSeries series = seriesList.get(i);
            List<CategoricalDataPoint> points = pointsPerSeries.get(i);
            List<PointF> positions = new ArrayList<>();
            for (CategoricalDataPoint point : points) {
                int c = categories.get(point.getCategory());
                positions.add(new PointF(originX + (c + 0.5f) * slot, scale.y(point.getValue())));
            }
            if (series instanceof BarSeries) {
                drawBars(canvas, points, positions, scale, slot, barIndex++, barSeriesCount, fillColor(series, i));
            } else if (series instanceof AreaSeries) {
                AreaSeries area = (AreaSeries) series;
                Path line = linePath(sortedByX(positions), series instanceof SplineAreaSeries);
                if (!positions.isEmpty()) {
                    List<PointF> sorted = sortedByX(positions);
                    float baseline = scale.y(Math.max(axisMin, Math.min(axisMax, 0)));
                    Path fill = new Path(line);
                    fill.lineTo(sorted.get(sorted.size() - 1).x, baseline);
                    fill.lineTo(sorted.get(0).x, baseline);
                    fill.close();
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(fillColor(series, i));
                    canvas.drawPath(fill, paint);
                }
                strokeLine(canvas, line, strokeColor(series, i), area.getStrokeThickness());
            } else if (series instanceof LineSeries) {
                LineSeries lineSeries = (LineSeries) series;
                Path line = linePath(sortedByX(positions), series instanceof SplineSeries);
                strokeLine(canvas, line, strokeColor(series, i), lineSeries.getStrokeThickness());
            }
            if (!(series instanceof BarSeries)) {
                drawPointLabels(canvas, points, positions);
            }
        }
        canvas.restoreToCount(save);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!hasPanAndZoom()) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    panOffset -= event.getX() - lastTouchX;
                    clampPan();
                    invalidate();
                }
                lastTouchX = event.getX();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastTouchX = event.getX(remaining);
                return true;
            default:
                return true;
        }
    }

    private boolean hasPanAndZoom() {
        for (ChartBehavior behavior : getBehaviors()) {
            if (behavior instanceof ChartPanAndZoomBehavior) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the categories under focusX in place while zooming.
     */
    private void zoomAround(float focusX, float newZoom) {
        newZoom = Math.max(1f, Math.min(MAX_ZOOM, newZoom));
        float content = (focusX - plot.left + panOffset) / zoom;
        zoom = newZoom;
        panOffset = content * zoom - (focusX - plot.left);
        clampPan();
        invalidate();
    }

    private void clampPan() {
        panOffset = Math.max(0, Math.min(plot.width() * (zoom - 1), panOffset));
    }

    private int fillColor(CategoricalSeries series, int index) {
        if (series instanceof AreaSeries && ((AreaSeries) series).getFillColor() != 0) {
            return ((AreaSeries) series).getFillColor();
        }
        if (series instanceof LineSeries && ((LineSeries) series).getStrokeColor() != 0) {
            return ((LineSeries) series).getStrokeColor();
        }
        int color = paletteColor(series, index);
        return series instanceof AreaSeries ? (color & 0x00FFFFFF) | 0x80000000 : color;
    }

    private int strokeColor(CategoricalSeries series, int index) {
        if (series instanceof AreaSeries && ((AreaSeries) series).getStrokeColor() != 0) {
            return ((AreaSeries) series).getStrokeColor();
        }
        if (series instanceof LineSeries && ((LineSeries) series).getStrokeColor() != 0) {
            return ((LineSeries) series).getStrokeColor();
        }
        return paletteColor(series, index);
    }

    private String tickLabel(double tick) {
        Function<Object, String> converter = verticalAxis != null ? verticalAxis.getLabelValueToStringConverter() : null;
        if (converter != null) {
            return converter.apply(new AxisTickModel(tick));
        }
        return NumberFormat.getInstance().format(tick);
    }

    private String categoryLabel(Object category) {
        Function<Object, String> converter = horizontalAxis != null ? horizontalAxis.getLabelValueToStringConverter() : null;
        if (converter != null) {
            return converter.apply(category);
        }
        return String.valueOf(category);
    }

    /**
     * Every interval-th label under its slot: in one row, turned 45 degrees, or alternating
     * between two rows.
     */
    private void drawCategoryLabels(Canvas canvas, List<String> labels, AxisLabelFitMode fitMode, float originX,
                                    float slot, float lineHeight) {
        int interval = horizontalAxis.getLabelInterval();
        float top = plot.bottom + 4 * density;
        for (int i = 0; i < labels.size(); i += interval) {
            float x = originX + (i + 0.5f) * slot;
            if (x < plot.left - 0.5f || x > plot.right + 0.5f) {
                continue;
            }
            String label = labels.get(i);
            if (fitMode == AxisLabelFitMode.ROTATE) {
                float y = top - textPaint.ascent();
                textPaint.setTextAlign(Paint.Align.RIGHT);
                int save = canvas.save();
                canvas.rotate(-45, x, y);
                canvas.drawText(label, x, y, textPaint);
                canvas.restoreToCount(save);
            } else {
                int row = fitMode == AxisLabelFitMode.MULTI_LINE ? (i / interval) % 2 : 0;
                textPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(label, x, top - textPaint.ascent() + row * lineHeight, textPaint);
            }
        }
    }

    private void drawBars(Canvas canvas, List<CategoricalDataPoint> points, List<PointF> positions, ValueScale scale,
                          float slot, int barIndex, int barCount, int color) {
        float group = slot * 0.7f;
        float width = group / barCount;
        float zeroY = scale.y(Math.max(scale.min, Math.min(scale.max, 0)));
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < points.size(); i++) {
            PointF position = positions.get(i);
            float left = position.x - group / 2 + barIndex * width;
            float top = Math.min(position.y, zeroY);
            float bottom = Math.max(position.y, zeroY);
            canvas.drawRect(left, top, left + width, bottom, paint);
            Object label = points.get(i).getLabel();
            if (label != null) {
                float y = points.get(i).getValue() >= 0
                        ? top - 2 * density - textPaint.descent()
                        : bottom + 2 * density - textPaint.ascent();
                canvas.drawText(label.toString(), left + width / 2, y, textPaint);
            }
        }
        textPaint.setTextAlign(Paint.Align.LEFT);
    }

    private void drawPointLabels(Canvas canvas, List<CategoricalDataPoint> points, List<PointF> positions) {
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < points.size(); i++) {
            Object label = points.get(i).getLabel();
            if (label != null) {
                canvas.drawText(label.toString(), positions.get(i).x,
                        positions.get(i).y - 4 * density - textPaint.descent(), textPaint);
            }
        }
        textPaint.setTextAlign(Paint.Align.LEFT);
    }

    private void strokeLine(Canvas canvas, Path line, int color, float thickness) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(thickness * density);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(color);
        canvas.drawPath(line, paint);
        paint.setStrokeWidth(1);
    }

    private static List<PointF> sortedByX(List<PointF> positions) {
        List<PointF> sorted = new ArrayList<>(positions);
        sorted.sort((a, b) -> Float.compare(a.x, b.x));
        return sorted;
    }

    /**
     * Straight segments, or a Catmull-Rom spline drawn as cubic Bezier segments.
     */
    private static Path linePath(List<PointF> points, boolean spline) {
        Path path = new Path();
        if (points.isEmpty()) {
            return path;
        }
        path.moveTo(points.get(0).x, points.get(0).y);
        for (int i = 1; i < points.size(); i++) {
            PointF p1 = points.get(i - 1);
            PointF p2 = points.get(i);
            if (spline) {
                PointF p0 = points.get(Math.max(0, i - 2));
                PointF p3 = points.get(Math.min(points.size() - 1, i + 1));
                path.cubicTo(p1.x + (p2.x - p0.x) / 6, p1.y + (p2.y - p0.y) / 6,
                        p2.x - (p3.x - p1.x) / 6, p2.y - (p3.y - p1.y) / 6,
                        p2.x, p2.y);
            } else {
                path.lineTo(p2.x, p2.y);
            }
        }
        return path;
    }

    private float maxWidth(List<String> labels) {
        float width = 0;
        for (String label : labels) {
            width = Math.max(width, textPaint.measureText(label));
        }
        return width;
    }

    /**
     * 1, 2, 2.5 or 5 times a power of ten, at least the raw step.
     */
    private static double niceStep(double raw) {
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        for (double factor : new double[]{1, 2, 2.5, 5, 10}) {
            if (factor * magnitude >= raw) {
                return factor * magnitude;
            }
        }
        return 10 * magnitude;
    }

    private static final class ValueScale {
        final double min;
        final double max;
        private final RectF plot;

        ValueScale(double min, double max, RectF plot) {
            this.min = min;
            this.max = max;
            this.plot = plot;
        }

        float y(double value) {
            return (float) (plot.bottom - (value - min) / (max - min) * plot.height());
        }
    }
}
