/*
 * Stacks row controls vertically inside one inflated container, each row spanning the full width
 * and sized to its content. view() builds and adds the rows in order; update() finds the container
 * by id and passes it to each row so every row can find its own views. An empty set of rows yields
 * an empty container.
 */
package cz.solmetro.amber.ui.base.controls.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cz.solmetro.amber.R;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.iterable.IterableOf;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.ui.base.controls.common.ControlId;

public final class DetailsListItemControl<ENTITY> implements ListItemControl<ENTITY> {
    private final Value<Integer> id = new ControlId();
    /**
     * Walked again on every update(), so it must be re-iterable and keep the order used when the
     * views were built.
     */
    private final Iterable<ListItemControl<ENTITY>> rows;

    @SafeVarargs
    public DetailsListItemControl(ListItemControl<ENTITY>... rows) {
        this(new IterableOf<>(rows));
    }

    public DetailsListItemControl(Iterable<ListItemControl<ENTITY>> rows) {
        this.rows = rows;
    }

    public View view(ViewGroup parent) throws Exception {
        ViewGroup layout = (ViewGroup) LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.details_list_item_control, parent, false);
        layout.setId(id.value());

        for (ListItemControl<ENTITY> item : rows) {
            View view = item.view(layout);
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.addView(view);
        }

        return layout;
    }

    public void update(View view, ENTITY entity, int index) throws Exception {
        view = view.findViewById(id.value());

        for (ListItemControl<ENTITY> row : rows) {
            row.update(view, entity, index);
        }
    }
}
