/*
 * Starts ChartActivity under Robolectric with a small bar chart definition in the EXTRA_CHART
 * extra and inspects the view it builds. SalesChart supplies three Month values through a single
 * BarAttributes; the test checks the title, the single view in pnlChart, its single series and the
 * second data point. Started activities are collected and destroyed after each test, as show
 * registers them.
 */
package cz.solmetro.amber.chart.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;

import com.telerik.widget.chart.engine.dataPoints.CategoricalDataPoint;
import com.telerik.widget.chart.visualization.cartesianChart.RadCartesianChartView;
import com.telerik.widget.chart.visualization.cartesianChart.series.categorical.BarSeries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cz.solmetro.amber.chart.R;
import cz.solmetro.amber.chart.data.ISingleChartValue;
import cz.solmetro.amber.chart.definition.BarAttributes;
import cz.solmetro.amber.chart.definition.CartesianAttributes;
import cz.solmetro.amber.chart.definition.CartesianChart;
import cz.solmetro.amber.chart.definition.LegendPosition;
import cz.solmetro.amber.chart.definition.XValueFitMode;
import cz.solmetro.amber.formatters.IFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * ChartActivity draws the chart definition it is started with, full screen, through the chart
 * generator: a bar chart becomes a cartesian chart view with one bar per value.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartActivityTest {

    private final List<ActivityController<?>> shown = new ArrayList<>();

    @After
    public void destroyActivities() {
        for (ActivityController<?> controller : shown) {
            // Each controller set up by show is paused, stopped and destroyed, undoing its setup.
            controller.pause().stop().destroy();
        }
    }

    private <A extends Activity> A show(ActivityController<A> controller) {
        shown.add(controller);
        // setup runs the activity up to resumed, so the chart view exists before the assertions.
        return controller.setup().get();
    }

    @Test
    public void drawsTheBarsOfTheChartItIsGiven() {
        // The whole chart definition travels in the intent under EXTRA_CHART.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChartActivity.class)
                .putExtra(ChartActivity.EXTRA_CHART, new SalesChart());

        ChartActivity activity = show(Robolectric.buildActivity(ChartActivity.class, intent));

        // The expected title is the one SalesChart.getTitle returns.
        assertEquals("Sales by month", activity.getTitle().toString());
        ViewGroup panel = activity.findViewById(R.id.pnlChart);
        // pnlChart must hold exactly the generated chart view and nothing else.
        assertEquals(1, panel.getChildCount());
        RadCartesianChartView chart = (RadCartesianChartView) panel.getChildAt(0);
        // The single BarAttributes in getAttributes yields a single series.
        assertEquals(1, chart.getSeries().size());
        List<CategoricalDataPoint> bars = ((BarSeries) chart.getSeries().get(0)).dataPoints();
        assertEquals(3, bars.size());
        // Index 1 is Feb with 80: categories come from getXValue and values from getYValue, in the
        // order of the list.
        assertEquals("Feb", bars.get(1).getCategory());
        // A delta of 0.0 demands the exact value; 80 is exactly representable as a double.
        assertEquals(80.0, bars.get(1).getValue(), 0.0);
        // full screen: the chart pans and zooms instead of opening itself again on a tap
        assertTrue(!chart.getBehaviors().isEmpty());
    }


    /**
     * One bar's data: the name becomes the category and sales the bar value; getLabel gives null,
     * and labels are switched off in SalesChart anyway.
     */
    private static final class Month implements ISingleChartValue {
        private final String name;
        private final double sales;

        Month(String name, double sales) {
            this.name = name;
            this.sales = sales;
        }

        @Override
        public double getYValue() {
            return sales;
        }

        @Override
        public String getLabel(Context context) {
            return null;
        }

        @Override
        public String getXValue(Context context) {
            return name;
        }
    }

    /**
     * A fixed three-month chart: no legend, no Y formatter, fit mode ROTATE and an X value
     * interval of 1.
     */
    private static final class SalesChart extends CartesianChart<Month> {
        @Override
        public String getTitle(Context context) {
            return "Sales by month";
        }

        @Override
        public LegendPosition getLegendPosition() {
            return LegendPosition.NONE;
        }

        @Override
        public IFormatter<Double> getYFormatter() {
            return null;
        }

        @Override
        public XValueFitMode getXValueFitMode() {
            return XValueFitMode.ROTATE;
        }

        @Override
        public int getXValueInterval() {
            return 1;
        }

        @Override
        public List<CartesianAttributes<Month>> getAttributes() {
            // The anonymous BarAttributes answers the remaining members with null or false: no
            // z-index, no legend title and no labels, so only the bars themselves matter to the
            // test.
            return Collections.singletonList(new BarAttributes<Month>(Arrays.asList(
                    new Month("Jan", 120), new Month("Feb", 80), new Month("Mar", 95))) {
                @Override
                public Integer getZIndex() {
                    return null;
                }

                @Override
                public String getLegendTitle() {
                    return null;
                }

                @Override
                public boolean getShowLabels() {
                    return false;
                }
            });
        }
    }
}
