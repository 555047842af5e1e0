/*
 * Decorates a list item control by setting the row view's background from the entity after the
 * wrapped control's update; view creation is passed through unchanged.
 */
package cz.solmetro.amber.ui.base.controls.list;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.ui.base.ListItemControl;

public final class BackgroundListItemControl<ENTITY> implements ListItemControl<ENTITY> {

    private final ListItemControl<ENTITY> origin;

    private final Function<ENTITY, Drawable> drawable;

    public BackgroundListItemControl(ListItemControl<ENTITY> origin, Function<ENTITY, Drawable> drawable) {
        this.origin = origin;
        this.drawable = drawable;
    }

    @Override
    public View view(ViewGroup parent) throws Exception {
        return this.origin.view(parent);
    }

    @Override
    public void update(View view, ENTITY entity, int position) throws Exception {
        this.origin.update(view, entity, position);
        // The background is set on every update, after the origin, because a recycled view still
        // carries the previous entity's background.
        view.setBackground(this.drawable.apply(entity));
    }
}
