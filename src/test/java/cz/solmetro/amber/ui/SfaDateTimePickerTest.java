/*
 * Drives the picker the way a user would under Robolectric: a click on the date button opens a
 * DatePickerDialog, which is fetched as the latest dialog, set and confirmed, and the same is then
 * done with the time dialog. The main looper is drained after each confirmation so that posted
 * callbacks run. The listener records every change in one list, and the assertions compare that
 * list, the picker's getters and the caption text. Activities started through show are torn down
 * after each test.
 */
package cz.solmetro.amber.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaTime;

import java.text.DateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The date and time picker: its buttons open the date and the time dialog; what is set there
 * becomes the picked value, reported to the listener and shown in the caption. A date past the
 * maximum is taken as the maximum.
 */
@RunWith(RobolectricTestRunner.class)
public class SfaDateTimePickerTest {

    /**
     * Controllers of every activity started through show, in start order; destroyActivities walks
     * them after each test so no activity outlives its test.
     */
    private final List<ActivityController<?>> shown = new ArrayList<>();

    @After
    public void destroyActivities() {
        for (ActivityController<?> controller : shown) {
            // setup left each activity resumed, so pause, stop and destroy run in lifecycle order
            // to undo it.
            controller.pause().stop().destroy();
        }
    }

    /**
     * Records the controller before setup so it is destroyed even if a later assertion fails, then
     * returns the created, started and resumed activity.
     */
    private <A extends Activity> A show(ActivityController<A> controller) {
        shown.add(controller);
        return controller.setup().get();
    }

    @Test
    public void datesAndTimesSetInTheDialogsArePicked() {
        Activity activity = show(Robolectric.buildActivity(Activity.class));
        SfaDateTimePicker picker = new SfaDateTimePicker(activity);
        // The test expects a time pick to be reported and shown in the caption, so time is enabled
        // first.
        picker.setTimeAllowed(true);
        // Dates and times go into one list, so the order of the two callbacks is checked as well
        // as their values.
        List<Object> heard = new ArrayList<>();
        picker.setOnChangeListener(new SfaDateTimePicker.OnChangeListener() {
            @Override
            public void onDateChanged(View view, SfaDate date) {
                heard.add(date);
            }

            @Override
            public void onTimeChanged(View view, SfaTime time) {
                heard.add(time);
            }
        });

        picker.getDatePickerButtonView().performClick();
        DatePickerDialog dateDialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 11 is December: 24 December 2026, which the
        // assertion below expects as SfaDate 20261224.
        dateDialog.updateDate(2026, 11, 24);
        dateDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the tasks the click posted to the main looper before the time button is touched.
        shadowOf(Looper.getMainLooper()).idle();

        // a second tap right after the first one is taken for a double tap and ignored
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        picker.getTimePickerButtonView().performClick();
        TimePickerDialog timeDialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 14:30 in 24-hour form; the assertion below expects toInt to give 1430, that is hours
        // times 100 plus minutes.
        timeDialog.updateTime(14, 30);
        timeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(new SfaDate(20261224L), picker.getSelectedDate());
        assertEquals(1430, picker.getSelectedTime().toInt());
        // Exactly two callbacks, date first and time second, matching the order of the clicks
        // above.
        assertEquals(2, heard.size());
        assertEquals(picker.getSelectedDate(), heard.get(0));
        assertEquals(picker.getSelectedTime(), heard.get(1));
        // The expected time text uses the platform's short time format for the default locale, so
        // the check holds in whatever locale the test runs.
        String time = DateFormat.getTimeInstance(DateFormat.SHORT).format(new SfaTime(14, 30).toDate());
        assertEquals(new SfaDate(20261224L).toStringFormatted() + " " + time, picker.getLabelView().getText().toString());
    }

    @Test
    public void dateAfterTheMaximumIsTakenAsTheMaximum() {
        Activity activity = show(Robolectric.buildActivity(Activity.class));
        SfaDateTimePicker picker = new SfaDateTimePicker(activity);
        picker.setMaxDate(new SfaDate(20261231L));

        // Calls the date callback directly with no dialog; month 0 is January, so 15 January 2027
        // lies past the maximum of 31 December 2026 and must be clamped to it.
        picker.onDateSet(null, 2027, 0, 15);

        assertEquals(new SfaDate(20261231L), picker.getSelectedDate());
    }
}
