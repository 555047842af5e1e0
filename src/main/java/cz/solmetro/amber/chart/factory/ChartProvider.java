package cz.solmetro.amber.chart.factory;

import cz.solmetro.amber.chart.generator.ChartGenerator;

/**
 * Singleton class that provides generator used to create graphs.
 * Default implementation is {@link TelerikChartGenerator}.
 */
public enum ChartProvider {
    INSTANCE;

    private IChartFactory _factory;

    /**
     * The default factory is created lazily on first use; a factory set earlier is kept instead.
     */
    public IChartFactory getChartFactory() {
        if (_factory == null) {
            _factory = getDefaultFactory();
        }
        return _factory;
    }

    /**
     * Passing null here makes the next getChartFactory call fall back to the default factory
     * again.
     */
    public void setChartFactory(IChartFactory factory) {
        _factory = factory;
    }

    public ChartGenerator getChartGenerator() {
        // A new generator is produced on every call with the default factory, so generator
        // settings are not shared between calls.
        return getChartFactory().getGenerator();
    }

    private IChartFactory getDefaultFactory() {
        return new TelerikChartFactory();
    }
}
