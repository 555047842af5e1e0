// Stand-in for Telerik UI for Android charts (not served by a registry): PieSeriesLabelRenderer, gives the label text of each slice; by default the
// slice's value.
package com.telerik.widget.chart.visualization.pieChart;

import com.telerik.widget.chart.engine.dataPoints.DataPoint;
import com.telerik.widget.chart.engine.dataPoints.PieDataPoint;

import java.text.NumberFormat;

public class PieSeriesLabelRenderer {
    /**
     * The owner is the series whose slices it labels; the text depends on the slice alone.
     */
    public PieSeriesLabelRenderer(PieSeries owner) {
    }

    /**
     * Example: a slice of value 12.5 gives "12.5".
     */
    protected String getLabelText(DataPoint point) {
        if (point instanceof PieDataPoint) {
            return NumberFormat.getInstance().format(((PieDataPoint) point).getValue());
        }
        return "";
    }
}
