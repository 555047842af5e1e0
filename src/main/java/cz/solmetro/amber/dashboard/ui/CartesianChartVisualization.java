/*
 * Turns two SQL selects into one cartesian chart for the dashboard. load() first reads the chart
 * type and the value-axis label format from the first row of the configuration select. It then
 * walks the data select, grouping rows into series by SeriesId and collecting one point per row.
 * The result is a single Chart kept in a list, and view() hands it to the chart generator, so
 * load() must run before view(). Series, Item and the attribute classes adapt these rows to the
 * chart library's line, area and bar definitions.
 */
package cz.solmetro.amber.dashboard.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.j256.ormlite.stmt.StatementBuilder;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.chart.data.ISingleChartValue;
import cz.solmetro.amber.chart.definition.AreaAttributes;
import cz.solmetro.amber.chart.definition.BarAttributes;
import cz.solmetro.amber.chart.definition.CartesianAttributes;
import cz.solmetro.amber.chart.definition.CartesianChart;
import cz.solmetro.amber.chart.definition.LegendPosition;
import cz.solmetro.amber.chart.definition.LineAttributes;
import cz.solmetro.amber.chart.definition.StrokeType;
import cz.solmetro.amber.chart.definition.XValueFitMode;
import cz.solmetro.amber.chart.factory.ChartProvider;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.formatters.IFormatter;
import cz.solmetro.amber.utils.ColorUtils;
import cz.solmetro.amber.utils.ScreenUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CartesianChartVisualization implements DashboardVisualization {

    private final String caption;
    private final Text stmt;
    private final Text configuration;
    /**
     * Holds at most one Chart after load(), and view() reads only index 0.
     */
    private final List<Chart> chart;
    /**
     * Reads a per-row color from the SeriesColor column. It falls back to the fixed default when
     * the column is missing, null, empty or unparseable.
     */
    private final Function<Cursor, Integer> seriesColorColumn;


    public CartesianChartVisualization(String caption, Text stmt, Text configuration) {
        this.caption = caption;
        this.stmt = stmt;
        this.configuration = configuration;
        this.seriesColorColumn = new CursorColor("SeriesColor", "#00ABA9");
        this.chart = new ArrayList<>();
    }

    @Override
    public void load() throws Exception {
        // Clearing first keeps a reload from appending a second chart that view() would never
        // show.
        this.chart.clear();

        Log.d("Dashboard data", stmt.asString());

        final String graphType;
        final String yFormat;

        try (
            final Cursor cursor = DbAdapter.getInstance().getDb().getCursor(this.configuration.asString(), StatementBuilder.StatementType.SELECT)
        )
        {
            // Only the first configuration row counts. With no row, a missing column or a null
            // value, the type falls back to Line and the format to an empty string.
            final boolean hasRow = cursor.moveToFirst();

            graphType = (!hasRow || cursor.getColumnIndex("ChartType") == -1 || cursor.isNull(cursor.getColumnIndex("ChartType"))) ? "Line" : cursor.getString(cursor.getColumnIndex("ChartType"));
            yFormat = (!hasRow || cursor.getColumnIndex("ValueAxisLabelsFormat") == -1 || cursor.isNull(cursor.getColumnIndex("ValueAxisLabelsFormat"))) ? "" : cursor.getString(cursor.getColumnIndex("ValueAxisLabelsFormat"));
        }

        try (
                final Cursor cursor = DbAdapter.getInstance().getDb().getCursor(this.stmt.asString(), StatementBuilder.StatementType.SELECT)
        )
        {
            // Positions before the first row so that the loop's moveToNext visits every row,
            // including the first.
            cursor.moveToPosition(-1);

            Map<String, List<Item>> itemsMap = new HashMap<>();
            Map<String, Series> seriesMap = new HashMap<>();

            // Rows need not be sorted by series, since each one is looked up through the map. For
            // example, rows (A,1,5), (A,2,null) and (B,1,3), read as (SeriesId, CategoryId,
            // Value), give series A the points (1,5) and (2,0) and series B the point (1,3).
            while (cursor.moveToNext())
            {
                // Without a SeriesId column every row gets the empty key, so all rows form one
                // series.
                String seriesId = cursor.getColumnIndex("SeriesId") == -1 ? "" : cursor.getString(cursor.getColumnIndex("SeriesId"));

                // Name, type and color come from the first row seen for a series; later rows of
                // that series only add points.
                if (!seriesMap.containsKey(seriesId))
                {
                    List<Item> items = new ArrayList<>();
                    itemsMap.put(seriesId, items);

                    String id = cursor.getColumnIndex("SeriesId") == -1 ? "" : cursor.getString(cursor.getColumnIndex("SeriesId"));
                    String name = cursor.getColumnIndex("SeriesName") == -1 ? "" : cursor.getString(cursor.getColumnIndex("SeriesName"));
                    // A missing or null SeriesType inherits the chart-wide type read from the
                    // configuration.
                    String type = cursor.getColumnIndex("SeriesType") == -1 || cursor.isNull(cursor.getColumnIndex("SeriesType")) ? graphType :  cursor.getString(cursor.getColumnIndex("SeriesType"));
                    int color = seriesColorColumn.apply(cursor);

                    seriesMap.put(seriesId, new Series(id, name, type, color, items));
                }

                List<Item> items = itemsMap.get(seriesId);

                // A null category becomes an empty x value and a null Value becomes 0, so gaps
                // plot at zero rather than being skipped.
                String x = cursor.isNull(cursor.getColumnIndex("CategoryId")) ? "" : cursor.getString(cursor.getColumnIndex("CategoryId"));
                double y = cursor.isNull(cursor.getColumnIndex("Value")) ? 0 : cursor.getDouble(cursor.getColumnIndex("Value"));
                // The label prefers CategoryName and falls back to the raw CategoryId text only
                // when that column is absent entirely; a null CategoryName gives an empty label.
                String label = cursor.getColumnIndex("CategoryName") == -1
                        ? cursor.getString(cursor.getColumnIndex("CategoryId"))
                        : cursor.isNull(cursor.getColumnIndex("CategoryName")) ? "" : cursor.getString(cursor.getColumnIndex("CategoryName"))
                ;

                items.add(
                        new Item(x, y, label)
                );
            }

            // default series when the statement returned no rows
            if (seriesMap.size() == 0)
            {
                // The color is built here directly rather than through seriesColorColumn, because
                // there is no row to read it from.
                int color = Color.rgb(0, 171, 169);
                List<Item> items = new ArrayList<>();
                seriesMap.put(
                        "",
                        new Series("","", "Line", color, items)
                );
            }

            // Series come out of a HashMap, so their order in the chart follows hash iteration,
            // not the order in which they first appear in the result.
            this.chart.add(
                    new Chart(this.caption, yFormat, new ArrayList<>(seriesMap.values()))
            );
        }
    }

    @Override
    public View view(Context context, ViewGroup parent) throws Exception {
        // The list is empty until load() has run, so calling this first throws
        // IndexOutOfBoundsException from get(0).
        return ChartProvider.INSTANCE.getChartGenerator().renderChart(context, this.chart.get(0));
    }

    @Override
    public int height(Context context) throws Exception {
        // The chart height is fixed at 300 dp, converted to pixels for the current display.
        return ScreenUtils.dpToPixels(context, 300);
    }

    /**
     * One chart point: x is the category id used for placement and label is the text shown for it.
     * The Context arguments are ignored.
     */
    private static final class Item implements ISingleChartValue
    {
        private final String x;
        private final double y;
        private final String label;

        public Item(String x, double y, String label) {
            this.x = x;
            this.y = y;
            this.label = label;
        }

        @Override
        public String getXValue(Context context) {
            return this.x;
        }

        @Override
        public double getYValue() {
            return this.y;
        }

        @Override
        public String getLabel(Context context) {
            return label;
        }
    }

    /**
     * Lets Chart build attributes per series on demand; building may throw, and Chart handles that
     * for each series separately.
     */
    private interface ChartSeries
    {
        CartesianAttributes<Item> attributes() throws Exception;
    }

    /**
     * Chart definition handed to the renderer, with the caption as title, no legend, and a label
     * at every category that rotates to fit.
     */
    private static final class Chart extends CartesianChart<Item>
    {

        private final String caption;
        private final List<ChartSeries> serieses;
        private final String yFormat;

        private Chart(
            String caption,
            String yFormat,
            List<ChartSeries> serieses
        )
        {
            this.caption = caption;
            this.yFormat = yFormat;
            this.serieses = serieses;
        }

        @Override
        public String getTitle(Context context) {
            return this.caption;
        }

        @Override
        public LegendPosition getLegendPosition() {
            return LegendPosition.NONE;
        }

        @Override
        public List<CartesianAttributes<Item>> getAttributes() {
            // A series whose attributes fail to build is logged and left out, so the remaining
            // series still render.
            final List<CartesianAttributes<Item>> attributes = new ArrayList<>();

            for (ChartSeries series : this.serieses)
            {
                try {
                    attributes.add(series.attributes());
                } catch (Exception e) {
                    LogMessage.logException(e);
                }
            }

            return attributes;
        }

        @Override
        public IFormatter<Double> getYFormatter() {
            // A new FormattedNumber is built from yFormat for every value. Any formatting failure
            // is logged, and the axis label shows Error instead of breaking the chart.
            return (context, value) -> {
                try {
                    return new FormattedNumber(this.yFormat).apply(value);
                } catch (Exception e) {
                    LogMessage.logException(e);
                    return "Error";
                }
            };
        }

        @Override
        public XValueFitMode getXValueFitMode() {
            return XValueFitMode.ROTATE;
        }

        @Override
        public int getXValueInterval() {
            return 1;
        }
    }

    /**
     * Carries one series' metadata and points. The items list is the same instance that load()
     * appends to, so it is complete before the chart is rendered.
     */
    private static final class Series implements ChartSeries, Serializable
    {
        private final String id;
        private final String name;
        private final int color;
        private final String type;
        private final List<Item> items;

        public Series(String id, String name, String type, int color, List<Item> items)
        {
            this.id = id;
            this.name = name;
            this.type = type;
            this.color = color;
            this.items = items;
        }

        public String id() {
            return id;
        }

        @Override
        public CartesianAttributes<Item> attributes() throws Exception
        {
            // Type strings are matched exactly and case-sensitively, and any other value, such as
            // line or Pie, falls back to a line series. Bar series receive no color, so the series
            // color is not used for them.
            switch (this.type)
            {
                case "Line": return new LineChartAttributes(name, color, items);
                case "Area": return new AreaChartAttributes(name, color, items);
                case "Bar": return new BarChartAttributes(name, items);
            }

            return new LineChartAttributes(name, color, items);
        }
    }

    /**
     * Line series drawn in the series color with a sharp stroke of thickness 3, without point
     * labels, and with a null z-index.
     */
    private static final class LineChartAttributes extends LineAttributes<Item>
    {
        private final String name;
        private final int color;

        public LineChartAttributes(String name, int color, List<Item> items)
        {
            super(items);
            this.name = name;
            this.color = color;
        }

        @Override
        public int getStrokeColor() {
            return this.color;
        }

        @Override
        public StrokeType getStrokeType() {
            return StrokeType.SHARP;
        }

        @Override
        public float getStrokeThickness() {
            return 3f;
        }

        @Override
        public String getLegendTitle() {
            return name;
        }

        @Override
        public boolean getShowLabels() {
            return false;
        }

        @Override
        public Integer getZIndex() {
            return null;
        }
    }

    /**
     * Bar series that sets only its legend title, hidden labels and a null z-index; its colors are
     * left to BarAttributes.
     */
    private static final class BarChartAttributes extends BarAttributes<Item>
    {
        private final String name;

        public BarChartAttributes(String name, List<Item> items) {
            super(items);
            this.name = name;
        }

        @Override
        public String getLegendTitle() {
            return name;
        }

        @Override
        public boolean getShowLabels() {
            return false;
        }

        @Override
        public Integer getZIndex() {
            return null;
        }
    }

    /**
     * Area series filled with the series color. Its outline color comes from
     * ColorUtils.getLightnessColor applied to the fill with -0.3, drawn sharp at thickness 2.
     */
    private static final class AreaChartAttributes extends AreaAttributes<Item>
    {
        private final String name;
        private final int color;

        public AreaChartAttributes(String name, int color, List<Item> items) {
            super(items);
            this.name = name;
            this.color = color;
        }

        @Override
        public int getFillColor() {
            return this.color;
        }

        @Override
        public int getStrokeColor() {
            return ColorUtils.getLightnessColor(getFillColor(), -.3f);
        }

        @Override
        public StrokeType getStrokeType() {
            return StrokeType.SHARP;
        }

        @Override
        public float getStrokeThickness() {
            return 2f;
        }

        @Override
        public String getLegendTitle() {
            return this.name;
        }

        @Override
        public boolean getShowLabels() {
            return false;
        }

        @Override
        public Integer getZIndex() {
            return null;
        }
    }
}
