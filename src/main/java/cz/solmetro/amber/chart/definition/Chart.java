/*
 * Serializable base for every chart definition: a title resolved through a Context, a legend
 * position, and apply, through which each subclass calls the matching render overload on a
 * generator helper.
 */
package cz.solmetro.amber.chart.definition;

import android.content.Context;
import android.view.View;

import cz.solmetro.amber.chart.generator.IChartGeneratorHelper;

import java.io.Serializable;

public abstract class Chart implements Serializable {
    private static final long serialVersionUID = -3836652688769646927L;

    public abstract String getTitle(Context context);
    public abstract LegendPosition getLegendPosition();

    public abstract View apply(IChartGeneratorHelper generator, Chart previousChart);
}
