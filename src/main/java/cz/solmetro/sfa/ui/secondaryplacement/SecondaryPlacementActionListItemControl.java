/*
 * A list item control that inflates an action view with fixed text, then on each bind applies a
 * per-entity ControlState. The resulting enabled flag is copied onto the background and text
 * children, and the background image is tinted with a per-entity color. view() must run before
 * update(), since update() finds the view again by the id set in view().
 */
package cz.solmetro.sfa.ui.secondaryplacement;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.ControlState;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.ui.base.controls.common.ControlId;
import cz.solmetro.sfa.R;

public class SecondaryPlacementActionListItemControl<ENTITY> implements ListItemControl<ENTITY> {
    private final Value<Integer> id = new ControlId();
    private final Text text;
    /**
     * Gives a color int per entity, turned into a single-color tint list for the background image.
     */
    private final Function<ENTITY, Integer> color;
    private final Function<ENTITY, ControlState> state;

    public SecondaryPlacementActionListItemControl(final Text text, final Function<ENTITY, Integer> color, final Function<ENTITY, ControlState> state) {
        this.text = text;
        this.color = color;
        this.state = state;
    }

    @Override
    public View view(final ViewGroup parent) throws Exception {
        final View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.secondary_placement_action_list_item_control, parent, false);
        rootView.setId(this.id.value());
        ((TextView) rootView.findViewById(R.id.text)).setText(this.text.asString());
        return rootView;
    }

    @Override
    public void update(final View root, final ENTITY entity, final int position) throws Exception {
        View controlView = root.findViewById(this.id.value());
        // The state is applied before the enabled flag is read, so the children and the tint
        // follow the state for this entity.
        this.state.apply(entity).update(controlView);
        // Children do not inherit the parent's enabled flag, so it is copied onto them. The tint
        // that follows is reapplied on every bind, so recycled rows never keep another entity's
        // color.
        controlView.findViewById(R.id.background).setEnabled(controlView.isEnabled());
        controlView.findViewById(R.id.text).setEnabled(controlView.isEnabled());
        ((ImageView) controlView.findViewById(R.id.background)).setImageTintList(ColorStateList.valueOf(this.color.apply(entity)));
    }
}
