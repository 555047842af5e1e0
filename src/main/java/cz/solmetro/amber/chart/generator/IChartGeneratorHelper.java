/*
 * Visitor side of the double dispatch between chart definitions and a renderer. A chart's apply
 * calls renderChart with itself typed as PieChart or CartesianChart. Each attributes class's apply
 * calls the applyAttributes overload that matches its own static type; a subclass that does not
 * override apply falls back to its parent's overload. The context argument is passed through
 * untyped as Object, and each implementation decides what it holds.
 */
package cz.solmetro.amber.chart.generator;

import android.view.View;

import cz.solmetro.amber.chart.data.IPieChartValue;
import cz.solmetro.amber.chart.data.ISingleChartValue;
import cz.solmetro.amber.chart.definition.AreaAttributes;
import cz.solmetro.amber.chart.definition.BarAttributes;
import cz.solmetro.amber.chart.definition.CartesianChart;
import cz.solmetro.amber.chart.definition.DoughnutAttributes;
import cz.solmetro.amber.chart.definition.LineAttributes;
import cz.solmetro.amber.chart.definition.PieAttributes;
import cz.solmetro.amber.chart.definition.PieChart;

public interface IChartGeneratorHelper {
    <T extends IPieChartValue> View renderChart(PieChart<T> attrs);
    <T extends IPieChartValue> void applyAttributes(PieChart<T> chart, PieAttributes<T> obj, Object context);
    <T extends IPieChartValue> void applyAttributes(PieChart<T> chart, DoughnutAttributes<T> obj, Object context);

    <T extends ISingleChartValue> View renderChart(CartesianChart<T> attrs);
    <T extends ISingleChartValue> void applyAttributes(CartesianChart<T> chart, LineAttributes<T> obj, Object context);
    <T extends ISingleChartValue> void applyAttributes(CartesianChart<T> chart, AreaAttributes<T> obj, Object context);
    <T extends ISingleChartValue> void applyAttributes(CartesianChart<T> chart, BarAttributes<T> obj, Object context);
}
