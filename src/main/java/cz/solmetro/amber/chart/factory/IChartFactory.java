package cz.solmetro.amber.chart.factory;

import cz.solmetro.amber.chart.generator.ChartGenerator;

/**
 * Defines interface for all chart factories and generators.
 * In order to change chart implementation do just two things:
 * 1. Create a class that implements all interface methods,
 * such as {@link IChartGeneratorHelper} interface to define
 * what properties of chart definitions have to be supported polymorphically.
 * 2. Call {@link ChartProvider.INSTANCE.setChartFactory} with
 * new instance of factory that produce instances of generator above.
 * After that, newly created charts will be rendered using new generator.
 * @see IChartGeneratorHelper
 * @see ChartProvider
 * @see ChartGenerator
 */
public interface IChartFactory {
    /**
     * Called each time a generator is requested through ChartProvider.
     */
    ChartGenerator getGenerator();
}
