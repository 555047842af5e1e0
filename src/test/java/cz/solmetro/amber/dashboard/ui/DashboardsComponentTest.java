/*
 * Loads the dashboards for the location with code A_SFA_MAIN against a synced StandIn server,
 * builds their view and checks each kind of item by searching the view tree: the texts, the pie
 * legend colours, the points of the bar series and the number of photo grid cells. The test calls
 * load before view, and it opens the StandIn in try-with-resources so it is closed even when an
 * assertion fails.
 */
package cz.solmetro.amber.dashboard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.telerik.widget.chart.engine.dataPoints.CategoricalDataPoint;
import com.telerik.widget.chart.visualization.cartesianChart.RadCartesianChartView;
import com.telerik.widget.chart.visualization.cartesianChart.series.categorical.BarSeries;
import com.telerik.widget.chart.visualization.pieChart.RadPieChartView;
import com.telerik.widget.primitives.legend.LegendItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cz.solmetro.amber.text.TextOf;
import cz.solmetro.amber.ui.gallery.ExpandableHeightGridView;
import cz.solmetro.sfa.ui.customer.StandIn;

import java.util.ArrayList;
import java.util.List;

/**
 * The dashboards of a location, as synchronized from the stand-in server, show each item through
 * its visualization: values with legends, a pie chart, a cartesian (bar) chart and photos.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardsComponentTest {

    @Test
    public void showsTheItemsOfTheMainScreenDashboard() throws Exception {
        try (StandIn standIn = StandIn.synced()) {
            Context context = RuntimeEnvironment.getApplication();
            // The location is found through a supplier of its code, and the TextOf argument is an
            // empty text.
            DashboardsComponent dashboards = new DashboardsComponent(new DashboardLocationIdByCode(() -> "A_SFA_MAIN"), new TextOf(""));
            dashboards.load();
            View view = dashboards.view(context, new FrameLayout(context));

            // values with legend: the data source's rows, each legend with its value
            String texts = StandIn.texts(view);
            // Passing texts as the message prints the whole screen text when the check fails. The
            // expected strings put each label and its value on consecutive lines, so one contains
            // call checks both the pairing and the order.
            assertTrue(texts, texts.contains("Today\n"));
            assertTrue(texts, texts.contains("Visits today:\n6\nCustomers:\n5\n"));

            // pie: a slice for every active business case phase, in the phases' order, coloured as
            // the data source's CategoryColor says
            List<Integer> slices = new ArrayList<>();
            // Legend entries are read in their shown order, so comparing lists checks the colours
            // and their order together.
            for (LegendItem item : StandIn.find(view, RadPieChartView.class).getLegendInfos()) {
                slices.add(item.getFillColor());
            }
            assertEquals(List.of(Color.parseColor("#1E88E5"), Color.parseColor("#F9A825"),
                    Color.parseColor("#2E7D32"), Color.parseColor("#C62828")), slices);

            // cartesian: the configuration asks for bars; one bar per day with visits, oldest first
            RadCartesianChartView chart = StandIn.find(view, RadCartesianChartView.class);
            assertEquals(1, chart.getSeries().size());
            List<CategoricalDataPoint> bars = ((BarSeries) chart.getSeries().get(0)).dataPoints();
            // Three days with visits give three bars. The oldest bar holds 1 and the newest holds
            // 6, which matches the "Visits today: 6" value checked above. The middle bar is not
            // checked.
            assertEquals(3, bars.size());
            assertEquals(1.0, bars.get(0).getValue(), 0.0);
            assertEquals(6.0, bars.get(2).getValue(), 0.0);

            // photos: the blobs the statement picks, one grid cell each
            assertEquals(4, StandIn.find(view, ExpandableHeightGridView.class).getAdapter().getCount());
        }
    }
}
