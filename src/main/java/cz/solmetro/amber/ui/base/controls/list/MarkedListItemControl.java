/*
 * Combines two list item controls in one row layout. view inflates a fixed layout, gives its root
 * an id from ControlId, and places the origin's view and the mark's view into the layout's origin
 * and mark containers. update finds that root by the same id and hands each container to its own
 * control, so view must have built the row before update runs on it.
 */
package cz.solmetro.amber.ui.base.controls.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.solmetro.amber.R;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.ui.base.controls.common.ControlId;

public final class MarkedListItemControl<ENTITY> implements ListItemControl<ENTITY> {
    private final Value<Integer> controlId;
    private final ListItemControl<ENTITY> origin;
    private final ListItemControl<ENTITY> mark;

    public MarkedListItemControl(ListItemControl<ENTITY> origin, ListItemControl<ENTITY> mark) {
        this.origin = origin;
        this.mark = mark;
        this.controlId = new ControlId();
    }

    @Override
    public View view(ViewGroup container) throws Exception {
        // Inflated with attachToRoot false, so the caller decides where the row goes; the cast
        // requires the layout's root to be a ViewGroup.
        ViewGroup parent = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(R.layout.marked_list_item_control, container, false);
        parent.setId(controlId.value());
        ((ViewGroup)parent.findViewById(R.id.origin)).addView(origin.view(parent));
        ((ViewGroup)parent.findViewById(R.id.mark)).addView(mark.view(parent));
        return parent;
    }

    @Override
    public void update(View itemView, ENTITY entity, int position) throws Exception {
        View parent = itemView.findViewById(controlId.value());
        this.origin.update(parent.findViewById(R.id.origin), entity, position);
        this.mark.update(parent.findViewById(R.id.mark), entity, position);
    }
}
