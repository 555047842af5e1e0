// Stand-in for Telerik UI for Android charts (not served by a registry): CategoricalSeries, a series whose data items are bound to a category and a
// value; it turns its items into CategoricalDataPoint objects with their labels.
package com.telerik.widget.chart.visualization.cartesianChart.series.categorical;

import com.telerik.android.common.Function;
import com.telerik.widget.chart.engine.dataPoints.CategoricalDataPoint;
import com.telerik.widget.chart.visualization.common.ChartSeries;

import java.util.ArrayList;
import java.util.List;

public abstract class CategoricalSeries extends ChartSeries {
    private Function<Object, ?> categoryBinding;
    private Function<Object, ?> valueBinding;
    private String legendTitle;
    private CategoricalSeriesLabelRenderer labelRenderer;

    protected CategoricalSeries() {
    }

    /**
     * Without a category binding the item's position is its category.
     */
    @SuppressWarnings("unchecked")
    public <T> void setCategoryBinding(Function<T, ?> categoryBinding) {
        this.categoryBinding = (Function<Object, ?>) (Function<?, ?>) categoryBinding;
    }

    /**
     * Without a value binding the item itself must be a number.
     */
    @SuppressWarnings("unchecked")
    public <T> void setValueBinding(Function<T, ?> valueBinding) {
        this.valueBinding = (Function<Object, ?>) (Function<?, ?>) valueBinding;
    }

    public void setLegendTitle(String legendTitle) {
        this.legendTitle = legendTitle;
    }

    public String getLegendTitle() {
        return legendTitle;
    }

    public void setLabelRenderer(CategoricalSeriesLabelRenderer labelRenderer) {
        this.labelRenderer = labelRenderer;
    }

    private CategoricalSeriesLabelRenderer labelRenderer() {
        if (labelRenderer == null) {
            labelRenderer = new CategoricalSeriesLabelRenderer(this);
        }
        return labelRenderer;
    }

    /**
     * One point per data item whose value is a number, in data order; labels are filled in when
     * the series shows labels.
     */
    public List<CategoricalDataPoint> dataPoints() {
        List<CategoricalDataPoint> points = new ArrayList<>();
        int index = 0;
        for (Object item : getData()) {
            Object value = valueBinding != null ? valueBinding.apply(item) : item;
            if (value instanceof Number) {
                CategoricalDataPoint point = new CategoricalDataPoint();
                point.setDataItem(item);
                point.setCategory(categoryBinding != null ? categoryBinding.apply(item) : index);
                point.setValue(((Number) value).doubleValue());
                if (getShowLabels()) {
                    point.setLabel(labelRenderer().getLabelText(point));
                }
                points.add(point);
            }
            index++;
        }
        return points;
    }
}
