/*
 * Hands out colors from a fixed palette of nine, one per call, and wraps back to the first after
 * the last.
 */
package cz.solmetro.amber.chart.generator;

import android.graphics.Color;

public class ChartColor {

    public static final int[] COLORS = new int[]{
        Color.rgb(0xBD, 0x1E, 0x84),
        Color.rgb(0xF0, 0xA3, 0x0A),
        Color.rgb(0x60, 0xA9, 0x17),
        Color.rgb(0xD8, 0x00, 0x73),
        Color.rgb(0x00, 0x50, 0xEF),
        Color.rgb(0x00, 0xAB, 0xA9),
        Color.rgb(0xD3, 0x9C, 0x37),
        Color.rgb(0x66, 0x9F, 0x3F),
        Color.rgb(0xBA, 0x55, 0xD3),
    };

    /**
     * Position of the next color to return. Each ChartColor instance keeps its own, so a new
     * instance starts again at COLORS[0].
     */
    private int index = 0;

    public int getNext() {
        int color = COLORS[index];
        index++;
        // With nine colors, the ninth call returns COLORS[8] and resets index, so the tenth call
        // returns COLORS[0] again.
        if (index == COLORS.length) {
            index = 0;
        }
        return color;
    }
}
