/*
 * Builds a new two-layer drawable on every call: an oval filled with the entity's colour, with the
 * entity's icon drawn on top.
 */
package cz.solmetro.amber.ui.base;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;

import cz.solmetro.amber.Function;

/**
 * Icon of an entity drawn inside a filled circle of the entity's colour; the icon is inset by
 * the padding (in dp) on every side.
 */
public final class EnhancedIcon<ENTITY> implements Function<ENTITY, Drawable> {

    private final Function<ENTITY, Drawable> icon;
    private final Function<ENTITY, Integer> color;
    private final int paddingDp;

    public EnhancedIcon(Function<ENTITY, Drawable> icon, Function<ENTITY, Integer> color, int paddingDp) {
        this.icon = icon;
        this.color = color;
        this.paddingDp = paddingDp;
    }

    @Override
    public Drawable apply(ENTITY entity) throws Exception {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        // color.apply returns an Integer, which is unboxed here, so a null colour throws
        // NullPointerException.
        circle.setColor(color.apply(entity));

        LayerDrawable result = new LayerDrawable(new Drawable[]{circle, icon.apply(entity)});
        // Converts dp to pixels with the system display density. For example, 4 dp at density 2.0
        // gives 8 px, and at 1.5 gives 6 px. Layer 1 is the icon, so only the icon is inset and
        // the circle fills the whole bounds.
        int padding = Math.round(paddingDp * Resources.getSystem().getDisplayMetrics().density);
        result.setLayerInset(1, padding, padding, padding, padding);
        return result;
    }
}
