/*
 * Base for chart renderers that turn a Chart definition into an Android View for a given Context.
 * It also holds a fullscreen render flag that callers can set and read; the flag is false until
 * set.
 */
package cz.solmetro.amber.chart.generator;

import android.content.Context;
import android.view.View;

import cz.solmetro.amber.chart.definition.Chart;

public abstract class ChartGenerator {
    private boolean _fullscreenRenderMode;

    public boolean isFullscreenRenderMode() {
        return _fullscreenRenderMode;
    }

    public void setFullscreenRenderMode(boolean fullscreenRenderMode) {
        _fullscreenRenderMode = fullscreenRenderMode;
    }

    public abstract View renderChart(Context context, Chart chart);
}
