// Stand-in for Telerik UI for Android charts (not served by a registry): GenericDataPointBinding, a DataPointBinding that applies a Function to the
// data item.
package com.telerik.widget.chart.engine.databinding;

import com.telerik.android.common.Function;

public class GenericDataPointBinding<T, U> extends DataPointBinding {
    private final Function<T, U> function;

    public GenericDataPointBinding(Function<T, U> function) {
        this.function = function;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object getValue(Object instance) {
        return function.apply((T) instance);
    }
}
