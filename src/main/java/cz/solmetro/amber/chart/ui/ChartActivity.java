/*
 * Shows one chart full-screen: it reads a Chart from the launching intent under EXTRA_CHART, has
 * the generator from ChartProvider render it, fills pnlChart with the resulting view and uses the
 * chart's title as the window title.
 */
package cz.solmetro.amber.chart.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import cz.solmetro.amber.chart.R;
import cz.solmetro.amber.chart.definition.Chart;
import cz.solmetro.amber.chart.factory.ChartProvider;
import cz.solmetro.amber.chart.generator.ChartGenerator;
import cz.solmetro.amber.ui.base.ActivityBase;
import cz.solmetro.amber.ui.base.IView;

public class ChartActivity extends ActivityBase {

	public static final String EXTRA_CHART = "cz.solmetro.amber.chart.ui.ChartActivity.Chart";
	
	@IView
	private ViewGroup pnlChart;
	
	@Override
	protected int getLayoutResId() {
		return R.layout.chart_activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The extra must be present, because a missing one leaves chart null and getTitle below
		// dereferences it.
		Chart chart = (Chart)getIntent().getSerializableExtra(EXTRA_CHART);
		
		ChartProvider chartProvider = ChartProvider.INSTANCE;
		ChartGenerator generator = chartProvider.getChartGenerator();
		// Full-screen mode is switched on before renderChart is called, so the render below runs
		// with it set.
		generator.setFullscreenRenderMode(true);
		View view = generator.renderChart(this, chart);
		pnlChart.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		setTitle(chart.getTitle(this));
	}
}
