// Stand-in for Telerik UI for Android charts (not served by a registry): ChartSeries, the data items a series plots,
// whether its points are labelled and whether the chart's palette may colour it.
package com.telerik.widget.chart.visualization.common;

import java.util.Collections;

public abstract class ChartSeries {
    private Iterable<?> data = Collections.emptyList();
    private boolean showLabels;
    private boolean canApplyPalette = true;

    protected ChartSeries() {
    }

    /**
     * The items are read each time the chart draws, so later changes to them show.
     */
    public void setData(Iterable<?> data) {
        this.data = data != null ? data : Collections.emptyList();
    }

    public Iterable<?> getData() {
        return data;
    }

    public void setShowLabels(boolean showLabels) {
        this.showLabels = showLabels;
    }

    public boolean getShowLabels() {
        return showLabels;
    }

    /**
     * False keeps the chart's palette off this series, so only the series' own colours are used.
     */
    public void setCanApplyPalette(boolean canApplyPalette) {
        this.canApplyPalette = canApplyPalette;
    }

    public boolean getCanApplyPalette() {
        return canApplyPalette;
    }
}
