/*
 * Base contract for a serializable chart data point that gives a label and x-axis text, both
 * resolved through an Android Context.
 */
package cz.solmetro.amber.chart.data;

import android.content.Context;

import java.io.Serializable;

public interface IChartValue extends Serializable {
    public String getLabel(Context context);
    public String getXValue(Context context);
}
