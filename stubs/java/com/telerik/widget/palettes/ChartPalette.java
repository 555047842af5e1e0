// Stand-in for Telerik UI for Android charts (not served by a registry): ChartPalette, the colours a chart gives series and slices that have none of
// their own, taken in turn.
package com.telerik.widget.palettes;

public class ChartPalette {
    private final int[] fills;

    /**
     * Stand-in internal: made by the chart for its default palette.
     */
    public ChartPalette(int... fills) {
        if (fills.length == 0) {
            throw new IllegalArgumentException("A palette needs at least one colour");
        }
        this.fills = fills.clone();
    }

    /**
     * The colour for the index-th series or slice; the colours repeat.
     */
    public int getFill(int index) {
        return fills[Math.floorMod(index, fills.length)];
    }
}
