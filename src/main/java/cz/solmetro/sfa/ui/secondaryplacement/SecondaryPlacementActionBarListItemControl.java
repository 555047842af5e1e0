/*
 * Combines several child list item controls into one container view. view() inflates the
 * container, gives it a generated id, and appends each child's view with wrap-content LinearLayout
 * parameters. update() finds the container by that id and hands the entity and position to every
 * child, in the same order the children were added.
 */
package cz.solmetro.sfa.ui.secondaryplacement;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.ui.base.controls.common.ControlId;
import cz.solmetro.sfa.R;

public final class SecondaryPlacementActionBarListItemControl<ENTITY> implements ListItemControl<ENTITY> {
    private final Value<Integer> id = new ControlId();
    private final Iterable<ListItemControl<ENTITY>> actions;

    public SecondaryPlacementActionBarListItemControl(final Iterable<ListItemControl<ENTITY>> actions) {
        this.actions = actions;
    }

    @Override
    public View view(final ViewGroup parent) throws Exception {
        final ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.secondary_placement_action_bar_list_item_control, parent, false);
        // The id lets update() find this container inside the whole row.
        viewGroup.setId(this.id.value());
        for (ListItemControl<ENTITY> entityListItemControl : this.actions) {
            final View view = entityListItemControl.view(viewGroup);
            // The parameters are LinearLayout ones, so the inflated container is expected to
            // accept them, and each action keeps its natural size.
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            viewGroup.addView(view);

        }
        return viewGroup;
    }

    @Override
    public void update(final View root, final ENTITY entity, final int position) throws Exception {
        // Children are updated against the container rather than the row, so each child's own
        // findViewById search stays inside this bar.
        View viewGroup = root.findViewById(this.id.value());
        for (ListItemControl<ENTITY> entityListItemControl : this.actions) {
            entityListItemControl.update(viewGroup, entity, position);
        }
    }
}
