/*
 * Wraps EnhancedIcon with a fixed padding of 4 dp, turning an icon function and a colour function
 * of an entity into a drawable of the icon on a coloured circle.
 */
package cz.solmetro.amber.ui.base;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import cz.solmetro.amber.Function;

/**
 * Entity icon on a circle coloured by the entity's state.
 */
public final class EnhancedEntityStateIcon<ENTITY> implements Function<ENTITY, Drawable> {

    private static final int PADDING_DP = 4;

    private final Function<ENTITY, Drawable> origin;

    public EnhancedEntityStateIcon(Function<ENTITY, Drawable> icon, Function<ENTITY, Integer> color) {
        this.origin = new EnhancedIcon<>(icon, color, PADDING_DP);
    }

    /**
     * A fixed icon and colour, for any entity.
     */
    public EnhancedEntityStateIcon(Context context, @DrawableRes int icon, @ColorInt int color) {
        // mutate() gives each result its own drawable state, so changing one result does not
        // change others loaded from the same resource.
        this(e -> ContextCompat.getDrawable(context, icon).mutate(), e -> color);
    }

    @Override
    public Drawable apply(ENTITY entity) throws Exception {
        return origin.apply(entity);
    }
}
