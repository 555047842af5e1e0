/*
 * Builds Android chart views with the Telerik chart library from chart definitions, and wraps them
 * with a legend when one is asked for. The entry point stores the context, lets the chart
 * definition dispatch back into the typed render and applyAttributes methods, and then adds a
 * click handler and legend around the result. The cartesian path makes one series per attribute
 * set, and the pie path makes one pie or doughnut series with a slice style per data item. Every
 * step reads the shared `_context` field, so the context-taking `renderChart` must run before any
 * other rendering method.
 */
package cz.solmetro.amber.chart.generator;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.telerik.android.common.Function;
import com.telerik.widget.chart.engine.axes.AxisTickModel;
import com.telerik.widget.chart.engine.axes.common.AxisLabelFitMode;
import com.telerik.widget.chart.engine.dataPoints.DataPoint;
import com.telerik.widget.chart.engine.dataPoints.PieDataPoint;
import com.telerik.widget.chart.engine.databinding.GenericDataPointBinding;
import com.telerik.widget.chart.visualization.behaviors.ChartPanAndZoomBehavior;
import com.telerik.widget.chart.visualization.cartesianChart.CartesianChartGrid;
import com.telerik.widget.chart.visualization.cartesianChart.RadCartesianChartView;
import com.telerik.widget.chart.visualization.cartesianChart.axes.CategoricalAxis;
import com.telerik.widget.chart.visualization.cartesianChart.axes.LinearAxis;
import com.telerik.widget.chart.visualization.cartesianChart.series.categorical.AreaSeries;
import com.telerik.widget.chart.visualization.cartesianChart.series.categorical.BarSeries;
import com.telerik.widget.chart.visualization.cartesianChart.series.categorical.CategoricalSeries;
import com.telerik.widget.chart.visualization.cartesianChart.series.categorical.CategoricalSeriesLabelRenderer;
import com.telerik.widget.chart.visualization.cartesianChart.series.categorical.LineSeries;
import com.telerik.widget.chart.visualization.cartesianChart.series.categorical.SplineAreaSeries;
import com.telerik.widget.chart.visualization.cartesianChart.series.categorical.SplineSeries;
import com.telerik.widget.chart.visualization.common.ChartSeries;
import com.telerik.widget.chart.visualization.common.RadChartViewBase;
import com.telerik.widget.chart.visualization.pieChart.DoughnutSeries;
import com.telerik.widget.chart.visualization.pieChart.PieSeries;
import com.telerik.widget.chart.visualization.pieChart.PieSeriesLabelRenderer;
import com.telerik.widget.chart.visualization.pieChart.RadPieChartView;
import com.telerik.widget.chart.visualization.pieChart.SliceStyle;
import com.telerik.widget.primitives.legend.LegendInfoProvider;
import com.telerik.widget.primitives.legend.RadLegendView;

import cz.solmetro.amber.chart.R;
import cz.solmetro.amber.chart.data.IPieChartValue;
import cz.solmetro.amber.chart.data.ISingleChartValue;
import cz.solmetro.amber.chart.definition.AreaAttributes;
import cz.solmetro.amber.chart.definition.BarAttributes;
import cz.solmetro.amber.chart.definition.CartesianAttributes;
import cz.solmetro.amber.chart.definition.CartesianChart;
import cz.solmetro.amber.chart.definition.Chart;
import cz.solmetro.amber.chart.definition.ChartAttributes;
import cz.solmetro.amber.chart.definition.DoughnutAttributes;
import cz.solmetro.amber.chart.definition.LegendPosition;
import cz.solmetro.amber.chart.definition.LineAttributes;
import cz.solmetro.amber.chart.definition.PieAttributes;
import cz.solmetro.amber.chart.definition.PieChart;
import cz.solmetro.amber.chart.definition.StrokeType;
import cz.solmetro.amber.chart.definition.XValueFitMode;
import cz.solmetro.amber.chart.ui.ChartActivity;
import cz.solmetro.amber.utils.TextUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class TelerikChartGenerator extends ChartGenerator implements IChartGeneratorHelper {

    /**
     * Set only by `renderChart(Context, Chart)` and read by the typed render methods, the bindings
     * and the label renderers. The anonymous bindings read this field each time they run, not when
     * they were created. A later render with another context therefore changes what earlier series
     * use for labels and categories.
     */
    private Context _context;

    @Override
    public View renderChart(Context context, final Chart chart) {
        _context = context;

        // The cast needs the definition's `apply` to return a Telerik chart view, such as the ones
        // built by the typed `renderChart` overloads below. The same object also serves as the
        // legend's info provider in `addLegendView`.
        RadChartViewBase chartView = (RadChartViewBase)chart.apply(this, chart);

        // The click that opens the full-screen activity is only wired outside fullscreen mode, so
        // a chart already shown full screen does not open itself again.
        if (!isFullscreenRenderMode()) {
            chartView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    Intent intent = new Intent(context, ChartActivity.class);
                    // The activity reads the chart definition back under this exact key, so the
                    // string has to match on both sides.
                    intent.putExtra("cz.solmetro.amber.chart.ui.ChartActivity.Chart", chart);

                    context.startActivity(intent);
                }

            });
        }

        // The chart view is passed twice: once as the view to lay out and once as the legend's
        // data source.
        return addLegendView(chart, chartView, chartView);
    }

    @Override
    public <T extends ISingleChartValue> View renderChart(final CartesianChart<T> chart) {
        RadCartesianChartView cartesianChartView = new RadCartesianChartView(_context);

        // X values are treated as categories, one slot per distinct string from the category
        // binding, while Y values sit on a numeric linear axis.
        CategoricalAxis horizontalAxis = new CategoricalAxis();
        cartesianChartView.setHorizontalAxis(horizontalAxis);
        horizontalAxis.setLabelFitMode(getTelerikLabelFitMode(chart.getXValueFitMode()));
        horizontalAxis.setLabelInterval(chart.getXValueInterval());

        LinearAxis verticalAxis = new LinearAxis();
        cartesianChartView.setVerticalAxis(verticalAxis);
        Function<Object, String> labelValueToStringConverter = new Function<Object, String>() {

            @Override
            public String apply(Object value) {
                // The converter receives the tick model, not the number, so the raw value is
                // unwrapped first.
                value = ((AxisTickModel)value).value();
                if (chart.getYFormatter() == null) {
                    // With no Y formatter, ticks use the default locale's number format, so a tick
                    // of 1234.5 shows as "1,234.5" in an English locale.
                    return NumberFormat.getInstance().format(value);
                } else {
                    // The custom formatter path casts the tick value to `Double`, so it relies on
                    // the linear axis producing `Double` tick values.
                    return chart.getYFormatter().format(_context, (Double)value);
                }
            }

        };
        verticalAxis.setLabelValueToStringConverter(labelValueToStringConverter);

        // Each attribute set adds its own series through the `applyAttributes` overloads, so
        // series are drawn in the order the attributes are listed.
        for (CartesianAttributes<T> cartesianAttributes : chart.getAttributes()) {
            cartesianAttributes.apply(this, chart, cartesianChartView);
        }

        CartesianChartGrid grid = new CartesianChartGrid();
        // The grid is tied only to the horizontal axis.
        grid.setHorizontalAxis(horizontalAxis);
        cartesianChartView.setGrid(grid);

        // The chart counts as empty only when every attribute set has an empty data set. A chart
        // with no attribute sets at all is also empty and shows the "no records" text.
        boolean empty = true;
        for (CartesianAttributes<T> cartesianAttributes : chart.getAttributes()) {
            if (cartesianAttributes.getDataSet().size() > 0) {
                empty = false;
                break;
            }
        }
        if (empty) {
            cartesianChartView.setEmptyContent(_context.getString(R.string.no_records_found));
        }

        if (isFullscreenRenderMode()) {
            // Panning and zooming are enabled only in fullscreen mode, which keeps the small
            // inline chart free for the click handler.
            ChartPanAndZoomBehavior panZoomBehavior = new ChartPanAndZoomBehavior();
            cartesianChartView.getBehaviors().add(panZoomBehavior);
        }

        return cartesianChartView;
    }

    @Override
    public <T extends IPieChartValue> View renderChart(final PieChart<T> chart) {
        RadPieChartView pieChartView = new RadPieChartView(_context);

        // The attributes dispatch to the pie or doughnut `applyAttributes` overload, which adds
        // exactly one series.
        chart.getAttributes().apply(this, chart, pieChartView);

        // remove default series colors
        pieChartView.setPalette(null);

        // Only this single attribute set's data set decides whether the empty text is shown.
        if (chart.getAttributes().getDataSet().size() == 0) {
            pieChartView.setEmptyContent(_context.getString(R.string.no_records_found));
        }

        return pieChartView;
    }

    @Override
    public <T extends ISingleChartValue> void applyAttributes(CartesianChart<T> chart, final LineAttributes<T> attributes, Object context) {
        RadCartesianChartView cartesianChartView = (RadCartesianChartView)context;

        // `StrokeType.SPLINE` gives a smoothed line and any other value gives straight segments. A
        // null stroke type throws `NullPointerException` in the switch.
        LineSeries series = getLineSeries(attributes.getStrokeType());
        applyLineAttributes(series, attributes);

        cartesianChartView.getSeries().add(series);
    }

    @Override
    public <T extends ISingleChartValue> void applyAttributes(CartesianChart<T> chart, BarAttributes<T> attributes, Object context) {
        RadCartesianChartView cartesianChartView = (RadCartesianChartView)context;

        BarSeries series = new BarSeries();
        applyBarAttributes(series, attributes);

        cartesianChartView.getSeries().add(series);
    }

    @Override
    public <T extends ISingleChartValue> void applyAttributes(CartesianChart<T> chart, AreaAttributes<T> attributes, Object context) {
        RadCartesianChartView cartesianChartView = (RadCartesianChartView)context;

        AreaSeries series = getAreaSeries(attributes.getStrokeType());
        applyAreaAttributes(series, attributes);

        cartesianChartView.getSeries().add(series);
    }

    @Override
    public <T extends IPieChartValue> void applyAttributes(PieChart<T> chart, PieAttributes<T> attributes, Object context) {
        RadPieChartView pieChartView = (RadPieChartView)context;

        // The legend entry for each slice comes from the slice's own value. This needs every data
        // item to be an `IPieChartValue`, or the cast fails.
        PieSeries pieSeries = new PieSeries() {

            @Override
            protected String getLegendTitle(PieDataPoint point) {
                IPieChartValue value = (IPieChartValue)point.getDataItem();
                return value.getLegendTitle(_context);
            }

        };
        applyPieAttributes(pieSeries, attributes);

        pieChartView.getSeries().add(pieSeries);
    }

    @Override
    public <T extends IPieChartValue> void applyAttributes(PieChart<T> chart, DoughnutAttributes<T> attributes, Object context) {
        RadPieChartView pieChartView = (RadPieChartView)context;

        DoughnutSeries doughnutSeries = new DoughnutSeries() {

            @Override
            protected String getLegendTitle(PieDataPoint point) {
                IPieChartValue value = (IPieChartValue)point.getDataItem();
                return value.getLegendTitle(_context);
            }

        };
        // `applyPieAttributes`, reached through `applyDoughnutAttributes`, sets a Y value binding
        // on the same series after this line.
        Function<ISingleChartValue, Double> valueBinding = new Function<ISingleChartValue, Double>() {

            @Override
            public Double apply(ISingleChartValue value) {
                return value.getYValue();
            }

        };
        doughnutSeries.setValueBinding(new GenericDataPointBinding<>(valueBinding));
        applyDoughnutAttributes(doughnutSeries, attributes);

        pieChartView.getSeries().add(doughnutSeries);
    }

    private <T extends ISingleChartValue> void applyAreaAttributes(AreaSeries series, AreaAttributes<T> attributes) {
        applyCartesianAttributes(series, attributes);

        // Turning off the palette keeps the series on the stroke and fill colors set next, instead
        // of having the chart's palette replace them.
        series.setCanApplyPalette(false);
        series.setStrokeColor(attributes.getStrokeColor());
        series.setStrokeThickness(attributes.getStrokeThickness());
        series.setFillColor(attributes.getFillColor());
    }

    private <T extends ISingleChartValue> void applyLineAttributes(LineSeries series, LineAttributes<T> attributes) {
        applyCartesianAttributes(series, attributes);

        series.setStrokeColor(attributes.getStrokeColor());
        series.setStrokeThickness(attributes.getStrokeThickness());
    }

    private <T extends ISingleChartValue> void applyBarAttributes(BarSeries series, BarAttributes<T> attributes) {
        applyCartesianAttributes(series, attributes);
    }

    private <T extends ISingleChartValue> void applyCartesianAttributes(CategoricalSeries series, CartesianAttributes<T> attributes) {
        // Data and the label flag are set first; the bindings below tell the series how to read
        // each item of that data.
        applyChartAttributes(series, attributes);

        // A data item's own label wins. When `getLabel` returns null, the library's default label
        // text is used.
        CategoricalSeriesLabelRenderer labelRenderer = new CategoricalSeriesLabelRenderer(series) {

            @Override
            protected String getLabelText(DataPoint point) {
                String label = getLabelTextInternal(point);
                return label != null ? label : super.getLabelText(point);
            }

        };
        series.setLabelRenderer(labelRenderer);

        // The category text is built with the current `_context`, so equal strings from different
        // items fall into the same category slot on the horizontal axis.
        Function<ISingleChartValue, String> categoryBinding = new Function<ISingleChartValue, String>() {

            @Override
            public String apply(ISingleChartValue value) {
                return value.getXValue(_context);
            }

        };
        series.setCategoryBinding(categoryBinding);

        Function<ISingleChartValue, Double> valueBinding = new Function<ISingleChartValue, Double>() {

            @Override
            public Double apply(ISingleChartValue value) {
                return value.getYValue();
            }

        };
        series.setValueBinding(valueBinding);

        String legendTitle = attributes.getLegendTitle();
        // A null title leaves the series' default legend title in place rather than clearing it.
        if (legendTitle != null) {
            series.setLegendTitle(legendTitle);
        }
    }

    private <T extends IPieChartValue> void applyDoughnutAttributes(DoughnutSeries series, DoughnutAttributes<T> attributes) {
        applyPieAttributes(series, attributes);

        // The inner radius factor is the hole size as a share of the pie radius.
        series.setInnerRadiusFactor(attributes.getInnerRadiusFactor());
    }

    private <T extends IPieChartValue> void applyPieAttributes(PieSeries series, PieAttributes<T> attributes) {
        applyChartAttributes(series, attributes);

        series.setSliceOffset(attributes.getSliceOffset());

        Function<ISingleChartValue, Double> valueBinding = new Function<ISingleChartValue, Double>() {

            @Override
            public Double apply(ISingleChartValue value) {
                return value.getYValue();
            }

        };
        // Wrapped in `GenericDataPointBinding` for the pie series, while the categorical series
        // above takes the function directly.
        series.setValueBinding(new GenericDataPointBinding<>(valueBinding));

        PieSeriesLabelRenderer labelRenderer = new PieSeriesLabelRenderer(series) {

            @Override
            protected String getLabelText(DataPoint point) {
                String label = getLabelTextInternal(point);
                return label != null ? label : super.getLabelText(point);
            }

        };
        series.setLabelRenderer(labelRenderer);

        // One slice style is made per data item, in data-set order, so style i applies to slice i.
        // The list has to be rebuilt whenever the data set changes.
        List<SliceStyle> sliceStyles = new ArrayList<SliceStyle>();
        // A new color sequence is started for each series, so automatic colors restart from the
        // first one for every pie chart.
        ChartColor chartColor = new ChartColor();

        for (T value : attributes.getDataSet()) {
            SliceStyle sliceStyle = new SliceStyle();

            int fillColor;
            // `getNext` is only called for items without their own color. For items colored null,
            // red, null, the first gets the first generated color, the second stays red and the
            // third gets the second generated color.
            if (value.getColor() == null) {
                fillColor = chartColor.getNext();
            } else {
                fillColor = value.getColor();
            }
            sliceStyle.setFillColor(fillColor);
            // Stroke and arc colors are derived from the chosen fill color, so each value can base
            // its outline on its slice's fill.
            sliceStyle.setStrokeColor(value.getStrokeColor(fillColor));
            sliceStyle.setStrokeWidth(value.getStrokeWidth());
            sliceStyle.setArcColor(value.getArcColor(fillColor));
            sliceStyle.setArcWidth(value.getArcWidth());

            sliceStyles.add(sliceStyle);
        }

        series.setSliceStyles(sliceStyles);
    }

    private <T extends ISingleChartValue> void applyChartAttributes(ChartSeries series, ChartAttributes<T> attributes) {
        series.setData(attributes.getDataSet());
        series.setShowLabels(attributes.getShowLabels());
    }

    private AxisLabelFitMode getTelerikLabelFitMode(XValueFitMode labelFitMode) {
        // `ROTATE` and `MULTI_LINE` map to the library modes of the same name, and every other
        // value falls back to `NONE`. A null fit mode throws `NullPointerException` in the switch.
        switch (labelFitMode) {
            default:
                return AxisLabelFitMode.NONE;

            case ROTATE:
                return AxisLabelFitMode.ROTATE;

            case MULTI_LINE:
                return AxisLabelFitMode.MULTI_LINE;
        }
    }

    private LineSeries getLineSeries(StrokeType strokeType) {
        switch (strokeType) {
            case SPLINE:
                return new SplineSeries();

            default:
                return new LineSeries();
        }
    }

    /**
     * Same choice as `getLineSeries`: `SPLINE` gives a smoothed area and anything else a
     * straight-edged one.
     */
    private AreaSeries getAreaSeries(StrokeType strokeType) {
        switch (strokeType) {
            case SPLINE:
                return new SplineAreaSeries();

            default:
                return new AreaSeries();
        }
    }

    private <T extends ISingleChartValue> String getLabelTextInternal(DataPoint point) {
        // An unchecked cast of the point's bound item, shared by the cartesian and pie label
        // renderers. A wrong item type only fails when `getLabel` is called.
        T value = (T)point.getDataItem();

        return value.getLabel(_context);
    }

    private View addLegendView(Chart chart, View chartView, LegendInfoProvider legendInfoProvider) {
        // With no legend, the bare chart view is returned without a wrapping layout.
        if (chart.getLegendPosition() == LegendPosition.NONE) {
            return chartView;
        }

        RadLegendView legendView;
        LinearLayout.LayoutParams chartViewLayoutParams;
        LinearLayout.LayoutParams legendViewLayoutParams;
        int orientation;
        switch (chart.getLegendPosition()) {
            case TOP:
            case BOTTOM:
                // A size of 0 along the layout's orientation lets the weights divide the space. In
                // a 400 px tall container the chart gets 300 px and the legend 100 px.
                chartViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.75f);
                legendViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.25f);
                orientation = LinearLayout.VERTICAL;
                break;

            case START:
            case END:
            // `START`, `END` and any other position place the chart and legend side by side,
            // splitting the width 3:1.
            default:
                chartViewLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.75f);
                legendViewLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.25f);
                orientation = LinearLayout.HORIZONTAL;
                break;
        }

        // The params must match the container's orientation set below, or the zero sizes would
        // collapse the views.
        chartView.setLayoutParams(chartViewLayoutParams);

        legendView = new RadLegendView(_context);
        legendView.setLegendProvider(legendInfoProvider);
        legendView.setLayoutParams(legendViewLayoutParams);

        LinearLayout container = new LinearLayout(_context);
        container.setOrientation(orientation);

        // The legend is added first for `TOP`, for `START` in left-to-right layouts and for `END`
        // in right-to-left layouts. `BOTTOM` and the other cases put it after the chart.
        boolean legendViewAtStartPosition = chart.getLegendPosition() == LegendPosition.TOP;
        legendViewAtStartPosition |= chart.getLegendPosition() == LegendPosition.START && !TextUtils.isRTL();
        legendViewAtStartPosition |= chart.getLegendPosition() == LegendPosition.END && TextUtils.isRTL();
        if (legendViewAtStartPosition) {
            container.addView(legendView);
            container.addView(chartView);
        } else {
            container.addView(chartView);
            container.addView(legendView);
        }

        return container;
    }

}
