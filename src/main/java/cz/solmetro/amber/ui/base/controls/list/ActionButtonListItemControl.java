/*
 * Renders an action as an icon with a label inside a list row. view inflates the button layout,
 * gives it controlId and applies the text coloring. update finds the button again by that id, lets
 * the entity's ControlState adjust it, copies its enabled flag to the image and text, and then
 * sets the icon and label.
 */
package cz.solmetro.amber.ui.base.controls.list;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.R;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.ControlState;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.ui.base.controls.common.ControlId;

public final class ActionButtonListItemControl<ENTITY> implements ListItemControl<ENTITY> {

    private final Value<Integer> controlId = new ControlId();

    private final Function<ENTITY, Drawable> icon;
    private final Text text;
    private final Procedure<TextView> textColoring;
    private final Function<ENTITY, ControlState> state;

    public ActionButtonListItemControl(
            Function<ENTITY, Drawable> icon,
            Text text,
            Procedure<TextView> textColoring,
            Function<ENTITY, ControlState> state) {
        this.icon = icon;
        this.text = text;
        this.textColoring = textColoring;
        this.state = state;
    }

    @Override
    public View view(ViewGroup parent) throws Exception {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View inner = inflater.inflate(R.layout.action_button_list_item_control, parent, false);
        inner.setId(this.controlId.value());
        // Coloring runs once per created view, not on each update, so it can't vary by entity.
        this.textColoring.execute(inner.findViewById(R.id.text));
        return inner;
    }

    @Override
    public void update(View view, ENTITY entity, int position) throws Exception {
        View inner = view.findViewById(this.controlId.value());
        this.state.apply(entity).update(inner);
        // These lines must run after the state update, so the image and text copy the enabled flag
        // it left on the container and draw as enabled or disabled together.
        inner.findViewById(R.id.image).setEnabled(inner.isEnabled());
        inner.findViewById(R.id.text).setEnabled(inner.isEnabled());
        ((ImageView) inner.findViewById(R.id.image)).setImageDrawable(this.icon.apply(entity));
        ((TextView) inner.findViewById(R.id.text)).setText(this.text.asString());
    }
}
