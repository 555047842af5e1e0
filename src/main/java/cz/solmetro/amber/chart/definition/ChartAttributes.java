/*
 * Root of the series attribute classes; it stores the given data set list as is, without copying,
 * and asks subclasses whether to show labels.
 */
package cz.solmetro.amber.chart.definition;

import cz.solmetro.amber.chart.data.ISingleChartValue;

import java.util.List;

public abstract class ChartAttributes<T extends ISingleChartValue> {
    private final List<T> _dataSet;

    public ChartAttributes(List<T> dataSet) {
        _dataSet = dataSet;
    }

    public List<T> getDataSet() {
        return _dataSet;
    }
    public abstract boolean getShowLabels();
}
