/*
 * Loads the dashboards configured for one location and lays them out as rows on a twelve-column
 * grid. The constructor wires a DashboardsQuery into a ListOutcome, and its conversion turns each
 * result row into a DashboardComponent that shares the same source text. load must run before
 * view: load refills the dashboards list and loads each one, and view then reads that list,
 * showing a centered no-records text when it is empty.
 */
package cz.solmetro.amber.dashboard.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.dao.sql.ListOutcome;
import cz.solmetro.amber.dao.sql.Outcome;
import cz.solmetro.amber.dashboard.R;
import cz.solmetro.amber.entities.LogMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Dashboards loaded by location id
 */
public final class DashboardsComponent implements DashboardElement {
    private final Value<UUID> locationId;
    private final Text source;
    private final Outcome<List<SizedDashboardElement>> outcome;
    private final List<SizedDashboardElement> dashboards;

    public DashboardsComponent(Value<UUID> locationId, Text source) {
        this.locationId = locationId;
        this.source = source;
        this.outcome = new ListOutcome<>(new DashboardsQuery(locationId), new ListOutcome.Conversion<SizedDashboardElement>() {
            @Override
            public SizedDashboardElement create(Cursor cursor) throws Exception {
                // Only the name column is checked for absence or NULL, and it falls back to a
                // fixed literal. The width columns never come back NULL because the query
                // coalesces them to 12.
                final int caption = cursor.getColumnIndex("name");
                return new DashboardComponent(
                        UUID.fromString(cursor.getString(cursor.getColumnIndex("id"))),
                        caption != -1 && !cursor.isNull(caption) ? cursor.getString(caption) : "#257BAE",
                        cursor.getInt(cursor.getColumnIndex("show_caption")) == 1,
                        cursor.getInt(cursor.getColumnIndex("width_on_sm")),
                        cursor.getInt(cursor.getColumnIndex("width_on_lg")),
                        source
                );
            }
        });
        this.dashboards = new ArrayList<>();
    }

    @Override
    public void load() throws Exception {
        // Clearing first keeps repeated loads from duplicating entries.
        this.dashboards.clear();
        this.dashboards.addAll(this.outcome.load());
        for (final DashboardElement d : this.dashboards)
            d.load();
        if (this.dashboards.size() == 0)
            LogMessage.logError("There are no dashboards for specified location: locationId = '" + this.locationId.value() + "'");
    }

    @Override
    public View view(Context context, ViewGroup parent) throws Exception {
        if (this.dashboards.size() == 0) {
            final TextView v = new TextView(context);
            v.setGravity(Gravity.CENTER);
            v.setText(R.string.no_records_found);
            return v;
        } else {
            final ViewGroup container = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dashboards_component, parent, false);
            LinearLayout inner = this.innerLayout(context);
            container.addView(inner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // columns counts the width already used in the current row. For widths 6, 4 and 6, the
            // first two share a row (10); then 10 + 6 = 16 exceeds 12, so the third opens a new
            // row. An element wider than 12 also opens a new row before it is added, even when the
            // current row is still empty.
            int columns = 0;
            for (final SizedDashboardElement d : this.dashboards) {
                final int weight = d.weight();
                if (columns + weight > 12) {
                    inner = this.innerLayout(context);
                    container.addView(inner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    columns = 0;
                }
                // Zero width with a weight makes LinearLayout split the row by weight, so a row
                // whose weights sum to less than 12 is still stretched across the full width in
                // proportion.
                inner.addView(d.view(context, inner), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
                columns = columns + weight;
            }
            return container;
        }
    }

    private LinearLayout innerLayout(Context context) {
        final LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        return layout;
    }
}
