/*
 * Shows a per-entity drawable in a plain ImageView with a fixed scale type. view() creates and
 * tags the image. update() finds it by id under the given view, which may be the image itself or
 * any ancestor, and sets the drawable the function returns for the entity.
 */
package cz.solmetro.amber.ui.base.controls.list;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.ui.base.controls.common.ControlId;

public class ImageListItemControl<ENTITY> implements ListItemControl<ENTITY> {

    private final Function<ENTITY, Drawable> drawable;
    private final ImageView.ScaleType scale;

    private final Value<Integer> id;

    public ImageListItemControl(final Function<ENTITY, Drawable> drawable, final ImageView.ScaleType scale) {
        this.drawable = drawable;
        this.scale = scale;
        this.id = new ControlId();
    }

    @Override
    public View view(ViewGroup parent) throws Exception {
        ImageView image = new ImageView(parent.getContext());
        image.setId(id.value());
        image.setScaleType(scale);

        return image;
    }

    @Override
    public void update(View view, ENTITY entity, int index) throws Exception {
        ((ImageView)view.findViewById(id.value())).setImageDrawable(drawable.apply(entity));
    }
}
