/*
 * Shows a vertical list of legend/value rows built from a SQL statement. The constructor wires a
 * ListOutcome with a row mapper that turns each cursor row into a ValueWithLegend, using the
 * Legend, Value and ValueFormat columns plus two colour columns. load replaces the cached items
 * with a fresh query result, and view inflates one row layout per cached item. Rows therefore
 * reflect the last load; before any load, view returns an empty layout.
 */
package cz.solmetro.amber.dashboard.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.common.text.CaptionText;
import cz.solmetro.amber.dao.sql.ListOutcome;
import cz.solmetro.amber.dao.sql.Outcome;
import cz.solmetro.amber.dashboard.R;
import cz.solmetro.amber.text.TextWrap;

import java.util.ArrayList;
import java.util.List;

public class ValuesWithLegendVisualization implements DashboardVisualization {

    private final Outcome<List<ValueWithLegend>> outcome;

    private final Function<Cursor, Integer> legendColorColumn
            = new CursorColor("LegendColor", "#257BAE");
    private final Function<Cursor, Integer> valueColorColumn
            = new CursorColor("ValueColor", "#808080");
    private final List<ValueWithLegend> items = new ArrayList<>();

    public ValuesWithLegendVisualization(Text stmt) {
        this.outcome = new ListOutcome<>(
                stmt,
                cursor -> {
                    // Indexes are looked up on every row. A missing column (-1) or a null cell
                    // becomes "", so a result with only a Legend column still yields rows.
                    int iLegend = cursor.getColumnIndex("Legend");
                    int iValue = cursor.getColumnIndex("Value");
                    int iValueFormat = cursor.getColumnIndex("ValueFormat");
                    // Float columns are read with getDouble and String.valueOf, so 2.5 becomes
                    // "2.5" and 3.0 becomes "3.0"; other types are read with getString.
                    return new ValueWithLegend(
                            new CaptionText(iLegend == -1 ? "" : cursor.isNull(iLegend) ? "" : cursor.getString(iLegend)).asString(),
                            legendColorColumn.apply(cursor),
                            iValue == -1 ? "" : cursor.isNull(iValue) ? "" : cursor.getType(iValue) == Cursor.FIELD_TYPE_FLOAT
                                    ? String.valueOf(cursor.getDouble(iValue))
                                    : cursor.getString(iValue),
                            valueColorColumn.apply(cursor),
                            iValueFormat == -1 ? "" : cursor.isNull(iValueFormat) ? "" : cursor.getString(iValueFormat)
                    );
                }
        );
    }

    @Override
    public void load() throws Exception {
        // Clearing before addAll makes a reload replace the list rather than add duplicate rows.
        items.clear();
        items.addAll(outcome.load());
    }

    @Override
    public View view(Context context, ViewGroup container) throws Exception {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        for (ValueWithLegend item : items) {
            layout.addView(
                    item.view(context, layout),
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT
                    )
            );
        }

        return layout;
    }

    @Override
    public int height(Context context) throws Exception {
        // The height follows the content, so the container grows with the number of rows.
        return FrameLayout.LayoutParams.WRAP_CONTENT;
    }

    private static final class ValueWithLegend {

        private final String legendText;
        private final int legendColor;
        private final Text value;
        private final int valueColor;

        private ValueWithLegend(String legendText, int labelColor, String value, int valueColor, String valueFormat) {
            this.legendText = legendText;
            this.legendColor = labelColor;
            // An empty raw value stays empty whatever the format. Otherwise the text comes from
            // FormattedText with the row's format and value.
            this.value = new EmptyValueFormatter(new FormattedText(valueFormat, value), value);
            this.valueColor = valueColor;
        }

        public View view(Context context, ViewGroup container) throws Exception {
            View view = LayoutInflater.from(context).inflate(
                    R.layout.values_with_legend_visualization,
                    container,
                    false
            );

            ((TextView) view.findViewById(R.id.caption)).setText(legendText);
            ((TextView) view.findViewById(R.id.caption)).setTextColor(legendColor);
            ((TextView) view.findViewById(R.id.value)).setText(value.asString());
            ((TextView) view.findViewById(R.id.value)).setTextColor(valueColor);

            return view;
        }

    }

    private static final class EmptyValueFormatter extends TextWrap {

        public EmptyValueFormatter(Text original, String value) {
            // The check runs inside the supplier, so formatting happens only when asString is
            // called. It tests the raw value, not the formatted result.
            super(() -> value.isEmpty() ? "" : original.asString());
        }

    }

}
