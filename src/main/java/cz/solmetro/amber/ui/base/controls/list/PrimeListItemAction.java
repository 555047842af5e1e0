/*
 * Builds a list item action drawn with the prime color selector, leaving all behavior to a
 * ListItemAction held through ListItemControlWrap.
 */
package cz.solmetro.amber.ui.base.controls.list;

import android.graphics.drawable.Drawable;

import androidx.fragment.app.FragmentActivity;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.R;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.ControlState;

import java.util.Objects;

public final class PrimeListItemAction<ENTITY> extends ListItemControlWrap<ENTITY> {

    public PrimeListItemAction(Value<FragmentActivity> activity, int imageResourceId, int titleResourceId,
                               Function<ENTITY, ControlState> state, Procedure<ENTITY> action) {
        // The drawable is fetched from the activity each time the image value is read, and
        // requireNonNull turns a missing drawable into a NullPointerException instead of passing
        // null on.
        this(activity, () -> Objects.requireNonNull(activity.value().getDrawable(imageResourceId)), titleResourceId, state, action);
    }

    public PrimeListItemAction(Value<FragmentActivity> activity, Value<Drawable> image, int titleResourceId,
                               Function<ENTITY, ControlState> state, Procedure<ENTITY> action) {
        super(new ListItemAction<>(activity, image, titleResourceId, R.color.prime_list_item_action_selector, state, action));
    }

}
