/*
 * Lays out several child controls side by side in one inflated row. view() builds each child's
 * view into the row, stretching the first to fill the remaining width and sizing the rest to their
 * content. update() finds the row by its id and hands it to every child, which then finds its own
 * view inside. The two-argument constructor builds the usual left/right pair.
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

public final class DetailRowListItemControl<ENTITY> implements ListItemControl<ENTITY> {

    private final Value<Integer> id = new ControlId();
    /**
     * Iterated by both view() and update(), so it must yield the same controls in the same order
     * each time.
     */
    private final Iterable<ListItemControl<ENTITY>> items;

    public DetailRowListItemControl(ListItemControl<ENTITY> left, ListItemControl<ENTITY> right) {
        this(new IterableOf<>(left, right));
    }

    public DetailRowListItemControl(Iterable<ListItemControl<ENTITY>> items) {
        this.items = items;
    }

    public View view(ViewGroup parent) throws Exception {
        ViewGroup layout = (ViewGroup) LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.info_row_list_item_control, parent, false);
        layout.setId(id.value());
        boolean first = true;

        for (ListItemControl<ENTITY> item : items) {
            View view = item.view(layout);
            // Width 0 with weight 1 gives the first child all the space the wrap-content children
            // leave over; weights take effect only inside a LinearLayout.
            view.setLayoutParams(first ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1) : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            first = false;
            layout.addView(view);
        }

        return layout;
    }

    public void update(View view, ENTITY entity, int index) throws Exception {
        view = view.findViewById(id.value());

        for (ListItemControl<ENTITY> item : items) {
            item.update(view, entity, index);
        }
    }
}
