// Stand-in for Telerik UI for Android charts (not served by a registry): DataPoint, one plotted point: the data item it came from and its label.
package com.telerik.widget.chart.engine.dataPoints;

public class DataPoint {
    private Object dataItem;
    private Object label;

    public DataPoint() {
    }

    public Object getDataItem() {
        return dataItem;
    }

    public void setDataItem(Object dataItem) {
        this.dataItem = dataItem;
    }

    /**
     * The label text drawn at the point, or null for none.
     */
    public Object getLabel() {
        return label;
    }

    public void setLabel(Object label) {
        this.label = label;
    }
}
