/*
 * Control that wraps a date picker and forwards the dates a user picks to a procedure. Update
 * pushes the current value into the picker and sets a changing flag first. The date callback that
 * follows is then skipped once instead of reaching the procedure. Time changes are ignored.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.R;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaTime;
import cz.solmetro.amber.ui.SfaDateTimePicker;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.value.Cached;

public class CleanableSfaDateEditControl implements Control
{
    private final Value<SfaDateTimePicker> view;
    private final Value<SfaDate> value;

    /**
     * Guards against the picker callback fired by update(); the callback resets the flag.
     */
    private boolean changing;

    public CleanableSfaDateEditControl(Value<Context> context, Value<SfaDate> value, Procedure<SfaDate> action)
    {
        this.value = value;

        view = new Cached<>(() ->
        {
            SfaDateTimePicker sfaDateTimePicker = (SfaDateTimePicker)LayoutInflater.from(context.value()).inflate(R.layout.sfa_date_edit_control, null);
            sfaDateTimePicker.setNothingAllowed(true);

            sfaDateTimePicker.setOnChangeListener(new SfaDateTimePicker.OnChangeListener()
            {
                @Override
                public void onDateChanged(View view, SfaDate date)
                {
                    if(!changing)
                    {
                        try
                        {
                            action.execute(date);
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
                }

                @Override
                public void onTimeChanged(View view, SfaTime time) {}
            });
            return sfaDateTimePicker;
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
        // Unlike the radio control, the flag is set on every update, even when the date is
        // unchanged.
        changing = true;
        view.value().setSelectedDate(value.value());
    }

    @Override
    public void clear() throws Exception
    {

    }
}
