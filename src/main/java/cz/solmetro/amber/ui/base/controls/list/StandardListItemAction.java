/*
 * Builds a list item action drawn with the standard color selector, leaving its behavior to
 * ListItemAction; the shorter constructors supply an always-enabled state and an image loaded from
 * a resource id.
 */
package cz.solmetro.amber.ui.base.controls.list;

import android.graphics.drawable.Drawable;

import androidx.fragment.app.FragmentActivity;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.R;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.ControlState;

public final class StandardListItemAction<ENTITY> extends ListItemControlWrap<ENTITY> {

    public StandardListItemAction(Value<FragmentActivity> activity, int imageResourceId, int titleResourceId,
                                  Procedure<ENTITY> action) {
        // Every entity gets a new Enabled state.
        this(activity, imageResourceId, titleResourceId, (entity) -> new ControlState.Enabled(), action);
    }

    public StandardListItemAction(Value<FragmentActivity> activity, int imageResourceId, int titleResourceId,
                                  Function<ENTITY, ControlState> state, Procedure<ENTITY> action) {
        // The drawable is looked up on each read of the image value, and whatever getDrawable
        // returns is passed on as it is.
        this(activity, () -> activity.value().getDrawable(imageResourceId), titleResourceId, state, action);
    }

    public StandardListItemAction(Value<FragmentActivity> activity, Value<Drawable> image, int titleResourceId,
                                  Function<ENTITY, ControlState> state, Procedure<ENTITY> action) {
        super(new ListItemAction<>(activity, image, titleResourceId, R.color.standard_list_item_action_selector, state, action));
    }

    /**
     * The state of an action for one entity, written as a getter; it is the state function the
     * list item actions take.
     */
    public interface Availability<ENTITY> extends Function<ENTITY, ControlState> {
        /**
         * Implementations supply only get; apply forwards to it, so a lambda can stand in wherever
         * the state Function is expected.
         */
        ControlState get(ENTITY entity);

        @Override
        default ControlState apply(final ENTITY entity) {
            return get(entity);
        }
    }
}
