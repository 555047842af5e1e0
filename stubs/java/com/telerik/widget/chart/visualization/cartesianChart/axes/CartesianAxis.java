// Stand-in for Telerik UI for Android charts (not served by a registry): CartesianAxis, an axis of a cartesian chart with its label layout, label
// interval and label text converter.
package com.telerik.widget.chart.visualization.cartesianChart.axes;

import com.telerik.android.common.Function;
import com.telerik.widget.chart.engine.axes.common.AxisLabelFitMode;

public abstract class CartesianAxis {
    private AxisLabelFitMode labelFitMode = AxisLabelFitMode.NONE;
    private int labelInterval = 1;
    private Function<Object, String> labelValueToStringConverter;

    protected CartesianAxis() {
    }

    public void setLabelFitMode(AxisLabelFitMode labelFitMode) {
        this.labelFitMode = labelFitMode != null ? labelFitMode : AxisLabelFitMode.NONE;
    }

    public AxisLabelFitMode getLabelFitMode() {
        return labelFitMode;
    }

    /**
     * Only every interval-th label is drawn; values below 1 count as 1.
     */
    public void setLabelInterval(int labelInterval) {
        this.labelInterval = Math.max(1, labelInterval);
    }

    public int getLabelInterval() {
        return labelInterval;
    }

    /**
     * Turns a label value (an AxisTickModel on a linear axis, the category on a categorical one)
     * into its text; null keeps the default text.
     */
    public void setLabelValueToStringConverter(Function<Object, String> converter) {
        this.labelValueToStringConverter = converter;
    }

    public Function<Object, String> getLabelValueToStringConverter() {
        return labelValueToStringConverter;
    }
}
