/*
 * Wraps a standard list item action that shows the information icon with the detail label. Callers
 * supply only the activity, a per-entity state builder and the procedure to run for the tapped
 * entity.
 */
package cz.solmetro.sfa.ui.controls.list;

import androidx.fragment.app.FragmentActivity;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.ControlState;
import cz.solmetro.amber.ui.base.controls.list.ListItemControlWrap;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemAction;
import cz.solmetro.sfa.R;

public final class DetailListItemAction<ENTITY> extends ListItemControlWrap<ENTITY> {

    public DetailListItemAction(Value<FragmentActivity> activity,
                                Function<ENTITY, ControlState> stateBuilder,
                                Procedure<ENTITY> action)
    {
        // There is no overload without a state builder here, so every caller must decide per
        // entity whether the action is enabled.
        super(new StandardListItemAction<>(activity, R.drawable.ic_information_no_circle,
                    R.string.detail, stateBuilder, action));
    }

}
