/*
 * Wraps a standard list item action that shows the pencil icon with the edit label, and runs the
 * given procedure for the tapped entity.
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

public final class EditListItemAction<ENTITY> extends ListItemControlWrap<ENTITY> {

    public EditListItemAction(Value<FragmentActivity> activity,
                              Procedure<ENTITY> action)
    {
        // The lambda ignores the entity and returns a new Enabled state each time, so with this
        // overload the action is available on every row.
        this(activity, o -> new ControlState.Enabled(), action);
    }

    public EditListItemAction(Value<FragmentActivity> activity,
                              Function<ENTITY, ControlState> stateBuilder,
                              Procedure<ENTITY> action)
    {
        // The state builder is called per entity, which lets callers disable editing for some rows
        // while keeping one action instance for the whole list.
        super(new StandardListItemAction<>(activity, R.drawable.ic_pencil,
                R.string.edit, stateBuilder, action));
    }

}
