/*
 * Builds one pie or doughnut chart from two SQL queries and hands it to the shared chart renderer.
 * The configuration query picks the chart type, and the data query gives one slice per row. load
 * runs both queries and keeps the resulting Chart in a list, and view renders the first entry of
 * that list, so load must finish before view is called. Chart chooses its attributes class from
 * the type, and Item carries each slice's value, label, colour and stroke styling.
 */
package cz.solmetro.amber.dashboard.ui;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.j256.ormlite.stmt.StatementBuilder;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.chart.definition.PieAttributes;
import cz.solmetro.amber.chart.factory.ChartProvider;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.utils.ColorUtils;
import cz.solmetro.amber.utils.ScreenUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates chart from SQL query result set.
 */
public class PieChartVisualization implements DashboardVisualization {

    private final String caption;
    private final Text stmt;
    private final Text configuration;
    private final Function<Cursor, Integer> categoryColorColumn;

    private final List<Chart> chart = new ArrayList<>();

    public PieChartVisualization(String caption, Text stmt, Text configuration) {
        this.caption = caption;
        this.stmt = stmt;
        this.configuration = configuration;
        // The per-row slice colour comes from CursorColor, set up with the "CategoryColor" column
        // name and "#888888".
        this.categoryColorColumn = new CursorColor("CategoryColor", "#888888");
    }

    @Override
    public void load() throws Exception {
        // Clearing first means a reload replaces the earlier chart instead of adding a second one,
        // so chart.get(0) in view reads the chart from the latest load.
        chart.clear();
        Log.d("Dashboard data", stmt.asString());

        String type;
        // Chart type comes from the configuration query, "Pie" when not specified
        try (Cursor cursor = DbAdapter.getInstance().getDb().getCursor(configuration.asString(),
                StatementBuilder.StatementType.SELECT)) {
            // An empty configuration result has no first row, so it falls back to "Pie" as
            // well.
            boolean hasRow = cursor.moveToFirst();
            // The type string is kept as read, and Chart.getAttributes compares it
            // case-sensitively: "Doughnut" gives a doughnut, while "Pie", "doughnut" or any other
            // value gives a pie.
            type = hasRow && cursor.getColumnIndex("ChartType") != -1
                    && !cursor.isNull(cursor.getColumnIndex("ChartType"))
                    ? cursor.getString(cursor.getColumnIndex("ChartType"))
                    : "Pie";
        }

        try (Cursor cursor = DbAdapter.getInstance().getDb().getCursor(stmt.asString(),
                StatementBuilder.StatementType.SELECT)) {

            // The cursor is placed before the first row so that the first moveToNext lands on row
            // 0 and every row is read once. An empty result still produces a chart, just with no
            // slices.
            cursor.moveToPosition(-1);
            List<Item> data = new ArrayList<>();
            while (cursor.moveToNext()) {
                String xValue = cursor.isNull(cursor.getColumnIndex("CategoryId"))
                        ? ""
                        : cursor.getString(cursor.getColumnIndex("CategoryId"));
                // A null Value counts as a zero-sized slice rather than skipping the row.
                double yValue = cursor.isNull(cursor.getColumnIndex("Value"))
                        ? 0
                        : cursor.getDouble(cursor.getColumnIndex("Value"));
                // When the result has no CategoryName column, the label falls back to CategoryId.
                // When the column exists but holds null, the label is "" and not the id.
                String label = cursor.getColumnIndex("CategoryName") == -1
                        ? (cursor.isNull(cursor.getColumnIndex("CategoryId"))
                        ? ""
                        : cursor.getString(cursor.getColumnIndex("CategoryId")))
                        : (cursor.isNull(cursor.getColumnIndex("CategoryName"))
                        ? ""
                        : cursor.getString(cursor.getColumnIndex("CategoryName")));
                int color = categoryColorColumn.apply(cursor);

                data.add(new Item(xValue, yValue, label, color));
            }
            // Exactly one chart is added per successful load, whether or not any rows were read.
            chart.add(new Chart(caption, type, data));
        }
    }

    @Override
    public View view(Context context, ViewGroup container) throws Exception {
        return ChartProvider
                .INSTANCE
                .getChartGenerator()
                .renderChart(context, chart.get(0));
    }

    @Override
    public int height(Context context) throws Exception {
        return ScreenUtils.dpToPixels(context, 300);
    }

    /**
     * An immutable chart definition. getAttributes builds a new attributes object on every call,
     * from the type captured at load time, and the legend is always hidden.
     */
    private static final class Chart extends cz.solmetro.amber.chart.definition.PieChart<Item> {

        private final String caption;
        private final String type;
        private final List<Item> data;

        public Chart(String caption, String type, List<Item> data) {
            this.caption = caption;
            this.type = type;
            this.data = data;
        }

        @Override
        public String getTitle(Context context) {
            return caption;
        }

        @Override
        public cz.solmetro.amber.chart.definition.LegendPosition getLegendPosition() {
            return cz.solmetro.amber.chart.definition.LegendPosition.NONE;
        }

        @Override
        public PieAttributes<Item> getAttributes() {
            if (type.equals("Doughnut")) {
                return new DoughnutChartAttributes(data);
            }
            return new PieChartAttributes(data);
        }

    }

    /**
     * Pie settings: labels are shown and slices are drawn with an offset of 3.
     */
    private static class PieChartAttributes
            extends cz.solmetro.amber.chart.definition.PieAttributes<Item>
            implements Serializable {

        public PieChartAttributes(List<Item> items) {
            super(items);
        }

        @Override
        public boolean getShowLabels() {
            return true;
        }

        @Override
        public double getSliceOffset() {
            return 3;
        }

    }

    /**
     * Uses the same label and offset settings as the pie, plus an inner radius factor of 0.5 for
     * the hole.
     */
    private static final class DoughnutChartAttributes
            extends cz.solmetro.amber.chart.definition.DoughnutAttributes<Item>
            implements Serializable {

        public DoughnutChartAttributes(List<Item> items) {
            super(items);
        }

        @Override
        public float getInnerRadiusFactor() {
            return 0.5f;
        }

        @Override
        public boolean getShowLabels() {
            return true;
        }

        @Override
        public double getSliceOffset() {
            return 3;
        }

    }

    /**
     * One slice. The stroke colour is the slice colour with its lightness shifted by -0.3, and the
     * arc colour is shifted by +0.4. The legend title is null because the chart hides its legend.
     */
    private static final class Item implements cz.solmetro.amber.chart.data.IPieChartValue {

        private final String x;
        private final double y;
        private final String label;
        private final int color;

        public Item(String x, double y, String label, int color) {
            this.x = x;
            this.y = y;
            this.label = label;
            this.color = color;
        }

        @Override
        public String getXValue(Context context) {
            return x;
        }

        @Override
        public double getYValue() {
            return y;
        }

        @Override
        public String getLabel(Context context) {
            return label;
        }

        @Override
        public Integer getColor() {
            return color;
        }

        @Override
        public int getStrokeColor(int originalColor) {
            return ColorUtils.getLightnessColor(originalColor, -0.3f);
        }

        @Override
        public float getStrokeWidth() {
            return 2f;
        }

        @Override
        public int getArcColor(int originalColor) {
            return ColorUtils.getLightnessColor(originalColor, 0.4f);
        }

        @Override
        public float getArcWidth() {
            return 8f;
        }

        @Override
        public String getLegendTitle(Context context) {
            return null;
        }

    }

}
