/*
 * Supplies a placeholder drawable for entities without a photo and ignores the entity: a resource
 * icon, by default the landscape photo icon, inset on each side and tinted gray.
 */
package cz.solmetro.amber.ui.base.controls.drawable;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

import androidx.core.content.ContextCompat;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.R;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.utils.ScreenUtils;

import java.util.Objects;

public class NoPhotoDrawable<ENTITY> implements Function<ENTITY, Drawable> {

    private final Value<Context> context;
    private final int drawableResId;

    public NoPhotoDrawable(Value<Context> context) {
        this(context, R.drawable.ic_photo_landscape);
    }

    public NoPhotoDrawable(Value<Context> context, int drawableResId) {
        this.context = context;
        this.drawableResId = drawableResId;
    }

    @Override
    public Drawable apply(ENTITY entity) throws Exception {
        Drawable inner = ContextCompat.getDrawable(context.value(), this.drawableResId);
        // mutate() gives this drawable its own state, so the tint below doesn't change other users
        // of the same resource. The inset is a sixth of 56 dp: if that converts to 168 px, each
        // side gets 28 px. requireNonNull throws if the resource can't be resolved.
        InsetDrawable in = new InsetDrawable(Objects.requireNonNull(inner).mutate(), ScreenUtils.dpToPixels(context.value(), 56) / 6);
        in.setTint(ContextCompat.getColor(context.value(), R.color.gray01));
        return in;
    }
}
