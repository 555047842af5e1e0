/*
 * Builds a ListItemAction styled with the dangerous action color selector. The icon is taken
 * either as a drawable resource id or as a ready Value, and the result is handed to
 * ListItemControlWrap.
 */
package cz.solmetro.amber.ui.base.controls.list;

import android.graphics.drawable.Drawable;

import androidx.fragment.app.FragmentActivity;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.R;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.ControlState;

public final class DangerousListItemAction<ENTITY> extends ListItemControlWrap<ENTITY> {

    public DangerousListItemAction(
            Value<FragmentActivity> activity,
            int asset,
            int title,
            Function<ENTITY, ControlState> state,
            Procedure<ENTITY> action) {
        // The resource is resolved through the activity each time the icon value is read, not at
        // construction, so the activity only needs to exist by then.
        this(
                activity,
                () -> activity.value().getDrawable(asset),
                title,
                state,
                action);
    }

    public DangerousListItemAction(
            Value<FragmentActivity> activity,
            Value<Drawable> icon,
            int title,
            Function<ENTITY, ControlState> state,
            Procedure<ENTITY> action) {
        super(
                new ListItemAction<>(
                        activity,
                        icon,
                        title,
                        R.color.dangerous_list_item_action_selector,
                        state,
                        action));
    }
}
