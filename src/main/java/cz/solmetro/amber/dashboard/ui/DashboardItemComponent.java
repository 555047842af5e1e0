/*
 * Wraps one DashboardVisualization as a captioned dashboard cell and reports how many of the
 * twelve grid columns it occupies. load only forwards to the visualization, and view expects load
 * to have run first, which is the order DashboardsComponent uses. The inflated layout supplies a
 * caption GroupLayout and a container, and the visualization's own view is added into that
 * container.
 */
package cz.solmetro.amber.dashboard.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.dashboard.R;
import cz.solmetro.amber.ui.GroupLayout;

/**
 * Single dashboard component.
 */
public final class DashboardItemComponent implements SizedDashboardElement {
    private final String caption;
    private final boolean showCaption;
    private final int smColumns;
    private final int lgColumns;
    private final DashboardVisualization visualization;

    public DashboardItemComponent(String caption, boolean showCaption, int smColumns, int lgColumns, DashboardVisualization visualization) {
        this.caption = caption;
        this.showCaption = showCaption;
        this.smColumns = smColumns;
        this.lgColumns = lgColumns;
        this.visualization = visualization;
    }

    @Override
    public void load() throws Exception {
        this.visualization.load();
    }

    @Override
    public View view(Context context, ViewGroup parent) throws Exception {
        final View view = LayoutInflater.from(context).inflate(R.layout.dashboard_item_component, parent, false);
        final GroupLayout lblCaption = view.findViewById(R.id.caption);
        // A hidden caption is set to an empty label; the caption view itself stays in the layout.
        lblCaption.setLabel(this.showCaption ? this.caption : "");
        final ViewGroup componentContainer = view.findViewById(R.id.container);
        // Width fills the container and height comes from the visualization, so the WRAP_CONTENT
        // returned by PhotosVisualization lets the grid decide its own height.
        componentContainer.addView(this.visualization.view(context, componentContainer), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.visualization.height(context)));
        return view;
    }

    @Override
    public int weight() throws Exception {
        // The large_layout resource flag picks between the two configured widths.
        return Application.getInstance().getResources().getBoolean(R.bool.large_layout) ? this.lgColumns : this.smColumns;
    }
}
