/*
 * A list item control that inflates a labelled action view with fixed text, then on each bind
 * applies a per-entity ControlState to it. After the state is applied, the resulting enabled flag
 * is copied onto the background and text children. view() has to run before update(), because
 * update() finds the view by the id that view() assigned.
 */
package cz.solmetro.sfa.ui.secondaryplacement;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.ControlState;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.ui.base.controls.common.ControlId;
import cz.solmetro.sfa.R;

public class SecondaryPlacementAction2ListItemControl<ENTITY> implements ListItemControl<ENTITY> {
    /**
     * Generated id, set on the inflated view in view() and used in update() to find that view
     * again inside the row.
     */
    private final Value<Integer> id = new ControlId();
    private final Text text;
    private final Function<ENTITY, ControlState> state;

    public SecondaryPlacementAction2ListItemControl(final Text text, final Function<ENTITY, ControlState> state) {
        this.text = text;
        this.state = state;
    }

    @Override
    public View view(final ViewGroup parent) throws Exception {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.secondary_placement_action2_list_item_control, parent, false);
        view.setId(this.id.value());
        ((TextView) view.findViewById(R.id.text)).setText(this.text.asString());
        return view;
    }

    @Override
    public void update(final View root, final ENTITY entity, final int position) throws Exception {
        View controlView = root.findViewById(this.id.value());
        // The state for this entity is applied first, so the isEnabled() reads below see its
        // result.
        this.state.apply(entity).update(controlView);
        // Disabling the parent view does not disable its children, so the flag is copied onto both
        // children explicitly.
        controlView.findViewById(R.id.background).setEnabled(controlView.isEnabled());
        controlView.findViewById(R.id.text).setEnabled(controlView.isEnabled());
    }
}
