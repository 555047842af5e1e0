/*
 * Edits a date with an SfaDateTimePicker: the user's date changes go to the handler, while update
 * pushes the current value into the picker. The changing flag marks a programmatic update, so the
 * change event that follows it is swallowed instead of being reported back. Min and max limits are
 * handed to the picker as Values, and time changes are ignored.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.content.ContextCompat;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.R;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaTime;
import cz.solmetro.amber.ui.SfaDateTimePicker;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.value.Cached;

public class SfaDateEditControl implements Control {

    private final Value<SfaDate> value;

    private final Value<SfaDateTimePicker> view;

    // Set while the date is changed programmatically, so the next change event is not reported to the handler.
    private boolean changing;

    public SfaDateEditControl(Value<Context> context, Value<SfaDate> value, Procedure<SfaDate> handler) {
        // Both limits are given as Values that yield null.
        this(context, value, () -> null, () -> null, handler);
    }

    public SfaDateEditControl(Value<Context> context, Value<SfaDate> value, Value<SfaDate> minDate, Value<SfaDate> maxDate, Procedure<SfaDate> handler) {
        this.value = value;
        this.view = new Cached<>(() -> {
            SfaDateTimePicker view = (SfaDateTimePicker) LayoutInflater.from(context.value()).inflate(R.layout.sfa_date_edit_control, null);
            // The label text is set to the black colour resource.
            view.getLabelView().setTextColor(ContextCompat.getColor(context.value(), R.color.black));
            view.setMinDate2(minDate);
            view.setMaxDate2(maxDate);
            view.setOnChangeListener(new SfaDateTimePicker.OnChangeListener() {
                @Override
                public void onDateChanged(View v, SfaDate date) {
                    // A user change reaches the handler; an event after update only clears the
                    // flag. Handler failures are logged and rethrown unchecked, since the listener
                    // cannot throw checked exceptions.
                    if (!changing) {
                        try {
                            handler.execute(date);
                        } catch (Exception e) {
                            LogMessage.logException(e);
                            throw new RuntimeException(e);
                        }
                    } else {
                        changing = false;
                    }
                }

                @Override
                public void onTimeChanged(View v, SfaTime time) {
                }
            });
            return view;
        });
    }

    @Override
    public void init() throws Exception {
    }

    @Override
    public View view() throws Exception {
        return view.value();
    }

    @Override
    public void update() throws Exception {
        // The flag has to be set before setSelectedDate, so the change event that call causes is
        // recognised as programmatic.
        changing = true;
        this.view.value().setSelectedDate(value.value());
    }

    @Override
    public void clear() throws Exception {
    }
}
