/*
 * Factory whose getGenerator builds a new TelerikChartGenerator on every call; it never caches or
 * reuses one.
 */
package cz.solmetro.amber.chart.factory;

import cz.solmetro.amber.chart.generator.ChartGenerator;
import cz.solmetro.amber.chart.generator.TelerikChartGenerator;

public class TelerikChartFactory implements IChartFactory {

    @Override
    public ChartGenerator getGenerator() {
        return new TelerikChartGenerator();
    }
}
