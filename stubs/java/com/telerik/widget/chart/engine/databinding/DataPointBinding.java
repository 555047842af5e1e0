// Stand-in for Telerik UI for Android charts (not served by a registry): DataPointBinding, reads one property (a value or a category) of a data
// item.
package com.telerik.widget.chart.engine.databinding;

public abstract class DataPointBinding {
    public abstract Object getValue(Object instance);
}
