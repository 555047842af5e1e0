/*
 * Pie slice data: a y value, legend text, a boxed Integer color, arc and stroke widths, and arc
 * and stroke colors chosen by slice position.
 */
package cz.solmetro.amber.chart.data;

import android.content.Context;

public interface IPieChartValue extends ISingleChartValue {
    public String getLegendTitle(Context context);
    public Integer getColor();
    public float getArcWidth();
    public float getStrokeWidth();
    public int getArcColor(int position);
    public int getStrokeColor(int position);
}
