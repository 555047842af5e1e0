/*
 * Control that shows a radio button group built from keyed labels and reports user selections to a
 * procedure. Update pushes the current value into the group. A changing flag suppresses the one
 * listener callback caused by that programmatic selection, so the procedure sees only user
 * choices.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.R;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.SfaRadioButtonGroup;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.value.Cached;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BasicFilterSelectionEditControl implements Control
{
    private final Value<SfaRadioButtonGroup> view;

    private final Value<Integer> value;
    /**
     * Set by update() before a programmatic selection and cleared by the next listener callback,
     * which skips the action.
     */
    private boolean changing;

    public BasicFilterSelectionEditControl(Value<Context> context, Value<Map<Integer, Text>> labels, Value<Integer> value, Procedure<Integer> action)
    {
        this.value = value;
        this.view = new Cached<>(() ->
        {
            SfaRadioButtonGroup root = (SfaRadioButtonGroup) LayoutInflater.from(context.value()).inflate(R.layout.yes_no_filter_selection_edit_control, null);

            List<SfaRadioButtonGroup.SfaRadioButton> buttons = new ArrayList<>();
            // One radio button per map entry, with the key as its value; label texts are read only
            // once, when the view is inflated.
            for(Map.Entry<Integer, Text> label : labels.value().entrySet())
                buttons.add(new SfaRadioButtonGroup.SfaRadioButton(label.getKey(), label.getValue().asString()));

            root.loadRadioButtons(context.value(), buttons, value, null);
            root.setSfaRadioButtonGroupListener((radioButtonGroup, selectedButton, selectedKey) ->
            {
                if(!changing)
                {
                    try
                    {
                        action.execute((Integer)selectedKey);
                    }
                    catch (Exception ex)
                    {
                        LogMessage.logException(ex);
                        // After logging, the failure is rethrown unchecked from the listener.
                        throw new RuntimeException(ex);
                    }
                }
                else
                    changing = false;
            });
            return root;
        });
    }

    @Override
    public void init() throws Exception
    {

    }

    @Override
    public View view() throws Exception
    {
        return view.value();
    }

    @Override
    public void update() throws Exception
    {
        // Selects only when the value differs, because an unchanged selection would leave the flag
        // set. For example, value 2 with 1 selected sets the flag, selects 2, and the callback
        // resets the flag without running the action.
        if(!value.value().equals(view.value().getSelectedValue()))
        {
            changing = true;
            view.value().setSelectedValue(value.value());
        }
    }

    @Override
    public void clear() throws Exception
    {

    }
}
