package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;

import cz.solmetro.amber.R;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.map.MapEntry;
import cz.solmetro.amber.map.MapOf;
import cz.solmetro.amber.ui.base.ControlState;
import cz.solmetro.amber.ui.base.controls.Watchdog;

/**
 * Shows a text value that can be edited when its state is Enabled, and read-only when it is
 * Disabled. OneOfManyControl chooses between the two by the class of the current ControlState.
 */
public class EditableTextValueControl extends ControlWrap {

    public EditableTextValueControl(final Value<Context> context, final Text value) {
        // ControlState.Enabled::new acts as a Value that gives a new Enabled state on each call,
        // so this control is always editable.
        this(context, value, ControlState.Enabled::new);
    }
    
    public EditableTextValueControl(final Value<Context> context, final Text value, final Value<ControlState> state) {

        // The key is the state's class, so only the exact classes Enabled and Disabled match
        // entries in this map.
        super(new OneOfManyControl(context, new Watchdog.Idle(), () -> state.value().getClass(), new MapOf<>(
                new MapEntry<>(ControlState.Enabled.class, 
                        new TextControl(context, value, R.layout.editable_text_value_control)), 
                new MapEntry<>(ControlState.Disabled.class, 
                        new TextValueControl(context, value)))));
    }
}
