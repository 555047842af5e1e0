// Stand-in for Telerik UI for Android charts (not served by a registry): PieSeries, one slice per data item, sized by the item's bound value, styled
// by the slice style of the same position and pushed out from the centre by the slice offset.
package com.telerik.widget.chart.visualization.pieChart;

import com.telerik.widget.chart.engine.dataPoints.PieDataPoint;
import com.telerik.widget.chart.engine.databinding.DataPointBinding;
import com.telerik.widget.chart.visualization.common.ChartSeries;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PieSeries extends ChartSeries {
    private DataPointBinding valueBinding;
    private double sliceOffset;
    private List<SliceStyle> sliceStyles = Collections.emptyList();
    private PieSeriesLabelRenderer labelRenderer;

    public PieSeries() {
    }

    /**
     * Without a value binding the item itself must be a number.
     */
    public void setValueBinding(DataPointBinding valueBinding) {
        this.valueBinding = valueBinding;
    }

    /**
     * How far (dp) each slice stands out from the centre.
     */
    public void setSliceOffset(double sliceOffset) {
        this.sliceOffset = sliceOffset;
    }

    /**
     * The n-th style is for the n-th slice; slices past the list's end take the palette colour.
     */
    public void setSliceStyles(List<SliceStyle> sliceStyles) {
        this.sliceStyles = sliceStyles != null ? new ArrayList<>(sliceStyles) : Collections.<SliceStyle>emptyList();
    }

    public void setLabelRenderer(PieSeriesLabelRenderer labelRenderer) {
        this.labelRenderer = labelRenderer;
    }

    /**
     * The legend entry of a slice; by default its label text.
     */
    protected String getLegendTitle(PieDataPoint point) {
        return labelRenderer().getLabelText(point);
    }

    double sliceOffset() {
        return sliceOffset;
    }

    SliceStyle sliceStyle(int index) {
        return index < sliceStyles.size() ? sliceStyles.get(index) : null;
    }

    private PieSeriesLabelRenderer labelRenderer() {
        if (labelRenderer == null) {
            labelRenderer = new PieSeriesLabelRenderer(this);
        }
        return labelRenderer;
    }

    /**
     * One slice per data item, in data order; an item whose value is not a number counts as 0.
     */
    List<PieDataPoint> dataPoints() {
        List<PieDataPoint> points = new ArrayList<>();
        for (Object item : getData()) {
            Object value = valueBinding != null ? valueBinding.getValue(item) : item;
            PieDataPoint point = new PieDataPoint();
            point.setDataItem(item);
            point.setValue(value instanceof Number ? ((Number) value).doubleValue() : 0);
            if (getShowLabels()) {
                point.setLabel(labelRenderer().getLabelText(point));
            }
            points.add(point);
        }
        return points;
    }
}
