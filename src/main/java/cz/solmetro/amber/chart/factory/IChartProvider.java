/*
 * Interface whose only member is a nested enum named INSTANCE with one constant.
 */
package cz.solmetro.amber.chart.factory;

public interface IChartProvider {
    public static enum INSTANCE {
        INSTANCE;
    }
}
