/*
 * Loads the active items of one dashboard and lays them out in rows of a 12-column grid. load()
 * queries the items for the dashboard id ordered by position and fills placeholders in each item's
 * data and configuration statements. It wraps each item in a VisualizationById inside a
 * DashboardItemComponent and loads it immediately. view() then packs the loaded items into
 * horizontal rows by column weight, and weight() reports this component's own span for the current
 * screen size.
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

import com.j256.ormlite.stmt.StatementBuilder;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dashboard.R;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.text.MultiReplaced;
import cz.solmetro.amber.utils.DatabaseUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

public final class DashboardComponent implements SizedDashboardElement
{

    private final UUID id;
    private final String caption;
    private final boolean showCaption;
    /**
     * Column spans out of 12 for small and large layouts; weight() picks one of them.
     */
    private final int smColumns;
    private final int lgColumns;
    private final Text source;
    private final List<SizedDashboardElement> items;

    public DashboardComponent(UUID id, String caption, boolean showCaption, int smColumns, int lgColumns, Text source) {
        this.id = id;
        this.caption = caption;
        this.showCaption = showCaption;
        this.smColumns = smColumns;
        this.lgColumns = lgColumns;
        this.source = source;
        this.items = new ArrayList<>();
    }

    @Override
    public void load() throws Exception {
        // Cleared first so that a repeated load does not duplicate items.
        this.items.clear();

        // Missing style widths default to 12, a full row. The configuration is a LEFT JOIN, so an
        // item without one still loads and gets a default below. Only items in state A are read,
        // ordered by position with id as a tiebreak.
        String query =
            "SELECT\n" +
            "    I.id AS id,\n" +
            "    DS.caption AS caption,\n" +
            "    I.visualization_id AS visualization_id,\n" +
            "    DS.values_select_stmt AS stmt,\n" +
            "    DC.values_select_stmt AS configuration,\n" +
            "    S.show_caption AS show_caption,\n" +
            "    COALESCE(S.width_on_sm, 12) AS width_on_sm,\n" +
            "    COALESCE(S.width_on_lg, 12) AS width_on_lg\n" +
            "FROM\n" +
            "    tblDashboardItem I\n" +
            "    JOIN tblDashboardDataSource DS ON DS.id = I.data_source_id\n" +
            "    JOIN tblDashboardItemVisualization IV ON IV.id = I.visualization_id\n" +
            "    JOIN tblDashboardStyle S ON S.id = I.style_id\n" +
            "    LEFT JOIN tblDashboardDataSource DC ON DC.id = I.configuration_id\n" +
            "WHERE\n" +
            "    I.owner_dashboard_id = '" + id + "'\n" +
            "    AND I.state = 'A'\n" +
            "ORDER BY\n" +
            "    I.position,\n" +
            "    I.id"
        ;

        try (Cursor cursor = DbAdapter.getInstance().getDb().getCursor(query, StatementBuilder.StatementType.SELECT))
        {
            cursor.moveToPosition(-1);

            while (cursor.moveToNext())
            {
                // The keys are written as regular expressions. '?@CurrentUser'? also swallows the
                // surrounding quotes, so both @CurrentUser and '@CurrentUser' become one quoted
                // id, and @Collation{expr} becomes expr COLLATE LOCALIZED. @Source inlines this
                // component's source as a parenthesised subquery. With no current user,
                // requireNonNull throws and the whole load fails.
                String[][] replacements = new String[][]
                {
                    {"@LanguageCode", "'" + Locale.getDefault().getLanguage() + "'"},
                    {"'?@CurrentUser'?", "'" + Objects.requireNonNull(User.getCurrentId()).toString() + "'"},
                    {"@CurrentDate", SfaDate.getToday().toString()},
                    {"@CurrentDateTime", DatabaseUtils.convertDate(new Date())},
                    {"@Collation\\{([^}]*)\\}", "$1 COLLATE LOCALIZED"},
                    {"@Source",  "(" + source.asString() + ")"},
                };

                // The caption column feeds both the item heading and the visualization. An item
                // without configuration gets a one-row select whose ChartType is Line, the value
                // CartesianChartVisualization reads.
                SizedDashboardElement item = new DashboardItemComponent(
                    cursor.getString(cursor.getColumnIndex("caption")),
                    cursor.getInt(cursor.getColumnIndex("show_caption")) == 1,
                    cursor.getInt(cursor.getColumnIndex("width_on_sm")),
                    cursor.getInt(cursor.getColumnIndex("width_on_lg")),
                    new VisualizationById(
                        UUID.fromString(cursor.getString(cursor.getColumnIndex("visualization_id"))),
                        cursor.getString(cursor.getColumnIndex("caption")),
                        new MultiReplaced(
                            cursor.getString(cursor.getColumnIndex("stmt")),
                            replacements
                        ),
                        new MultiReplaced(
                            cursor.isNull(cursor.getColumnIndex("configuration"))
                                ? "SELECT 'Line' AS ChartType"
                                : cursor.getString(cursor.getColumnIndex("configuration")),
                            replacements
                        )
                    )
                );

                // Each item loads here, on the caller's thread, before it is added. An item that
                // throws ends load() and leaves the remaining rows unread.
                item.load();

                this.items.add(item);
            }

            // An empty result is only logged, and view() shows a no-records text in that case.
            if (this.items.size() == 0)
            {
                LogMessage.logError("There are no items for specified dashboard: dashboard id = '" + id + "'");
            }
        }
    }

    @Override
    public View view(Context context, ViewGroup parent) throws Exception {
        final ViewGroup group = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.dashboard_component, parent, false);

        final TextView captionLabel = group.findViewById(R.id.caption);
        final ViewGroup dashboards = group.findViewById(R.id.dashboards);

        captionLabel.setVisibility(this.showCaption ? View.VISIBLE : View.GONE);
        captionLabel.setText(this.caption);

        if (this.items.size() == 0)
        {
            TextView emptyText = new TextView(context);
            emptyText.setGravity(Gravity.CENTER_HORIZONTAL);
            emptyText.setText(R.string.no_records_found);
            dashboards.addView(emptyText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        else
        {
            // Items fill a row until the next one would push the total past 12, and then a new row
            // starts. For example, with weights 6, 6 and 8, the first two share a row (12) and the
            // 8 opens a second row.
            int usedWeight = 0;
            ViewGroup layout = innerLayout(context);
            dashboards.addView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            for (SizedDashboardElement item : items)
            {
                int weight = item.weight();
                if (usedWeight + weight > 12)
                {
                    ViewGroup newLayout = innerLayout(context);
                    dashboards.addView(newLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    layout = newLayout;

                    usedWeight = 0;
                }

                // Width 0 with a layout weight makes each item's width proportional to its weight
                // relative to the other items in the same row.
                layout.addView(item.view(context, layout), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight));

                usedWeight += weight;
            }
        }

        return group;
    }

    @Override
    public int weight() throws Exception {
        // The large_layout boolean resource decides which span applies. It is read through the
        // Application instance, not a passed Context.
        boolean isLarge = Application.getInstance().getResources().getBoolean(R.bool.large_layout);

        return isLarge ? this.lgColumns : this.smColumns;
    }

    private LinearLayout innerLayout(Context context)
    {
        // Horizontal row that shows the dashboard divider drawable between neighbouring items.
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        layout.setDividerDrawable(context.getDrawable(R.drawable.dashboard_item_divider));

        return layout;
    }
}
