/*
 * Wraps a list item action that shows the cross icon with the delete label. It uses
 * DangerousListItemAction where the edit and detail actions use StandardListItemAction.
 */
package cz.solmetro.sfa.ui.controls.list;

import androidx.fragment.app.FragmentActivity;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.ControlState;
import cz.solmetro.amber.ui.base.controls.list.DangerousListItemAction;
import cz.solmetro.amber.ui.base.controls.list.ListItemControlWrap;
import cz.solmetro.sfa.R;

public final class RemoveListItemAction<T> extends ListItemControlWrap<T> {

    public RemoveListItemAction(Value<FragmentActivity> activity,
                                Procedure<T> action)
    {
        // With this overload the state builder ignores the entity and always returns a new Enabled
        // state, so delete is offered on every row.
        this(activity, o -> new ControlState.Enabled(), action);
    }

    public RemoveListItemAction(Value<FragmentActivity> activity,
                                Function<T, ControlState> stateBuilder,
                                Procedure<T> action)
    {
        // stateBuilder is evaluated per item and can disable removal for specific rows. action
        // receives the item the user chose.
        super(new DangerousListItemAction<>(activity, R.drawable.ic_navigate_cross,
                R.string.delete, stateBuilder, action));
    }

}
