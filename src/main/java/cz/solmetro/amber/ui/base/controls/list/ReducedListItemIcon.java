/*
 * Supplies a drawable shrunk inside a centered ScaleDrawable, built anew from the source on every
 * value call.
 */
package cz.solmetro.amber.ui.base.controls.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.view.Gravity;

import cz.solmetro.amber.Value;

public class ReducedListItemIcon implements Value<Drawable> {
    private final Value<Drawable> drawable;

    public ReducedListItemIcon(Value<Context> context, int resourceId) {
        this(() -> context.value().getDrawable(resourceId));
    }

    public ReducedListItemIcon(Value<Drawable> source) {
        this.drawable = () -> {
            final ScaleDrawable drawable =
            new ScaleDrawable(source.value().mutate(), Gravity.CENTER, 1, 1);
            drawable.setLevel(6000);
            return drawable;
        };
    }

    @Override
    public Drawable value() throws Exception {
        return this.drawable.value();
    }
}
