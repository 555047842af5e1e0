/*
 * Supplies a bare ImageView whose picture comes from an EnhancedEntityStateIcon built over the
 * given icon and colour functions. update() finds the image by id under the given view and sets
 * the entity's drawable. It then copies the enabled flag of the view it was handed, not the
 * image's own, so the icon follows its container's enabled state.
 */
package cz.solmetro.amber.ui.base.controls.list;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.EnhancedEntityStateIcon;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.ui.base.controls.common.ControlId;

public class IconEntityStateListItemControl<ENTITY> implements ListItemControl<ENTITY> {

    private final Function<ENTITY, Drawable> icon;

    private final Value<Integer> id = new ControlId();

    public IconEntityStateListItemControl (final Function<ENTITY, Drawable> icon, final Function<ENTITY, Integer> color) {
        this.icon = new EnhancedEntityStateIcon<>(icon, color);
    }

    public View view(ViewGroup parent) throws Exception {
        ImageView control = new ImageView(parent.getContext());
        control.setId(id.value());

        return control;
    }

    public void update(View view, ENTITY entity, int index) throws Exception {
        ImageView control = view.findViewById(id.value());
        control.setImageDrawable(icon.apply(entity));

        control.setEnabled(view.isEnabled());
    }
}
