// Stand-in for Telerik UI for Android charts (not served by a registry): CategoricalSeriesLabelRenderer, gives the label text of each point of a
// categorical series; by default the point's value.
package com.telerik.widget.chart.visualization.cartesianChart.series.categorical;

import com.telerik.widget.chart.engine.dataPoints.CategoricalDataPoint;
import com.telerik.widget.chart.engine.dataPoints.DataPoint;

import java.text.NumberFormat;

public class CategoricalSeriesLabelRenderer {
    /**
     * The owner is the series whose points it labels; the text depends on the point alone.
     */
    public CategoricalSeriesLabelRenderer(CategoricalSeries owner) {
    }

    /**
     * Example: a point of value 1234.5 gives "1,234.5" in an English locale.
     */
    protected String getLabelText(DataPoint point) {
        if (point instanceof CategoricalDataPoint) {
            return NumberFormat.getInstance().format(((CategoricalDataPoint) point).getValue());
        }
        return "";
    }
}
