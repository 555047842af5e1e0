/*
 * Holds an optional date and an optional time, shows them as one caption and lets the user edit
 * them in the platform date and time picker dialogs. The constructor builds the child views in
 * code, applies the XML attributes through the public setters, wires the listeners and then calls
 * updateLayout, which every state change funnels into to recompute button visibility and caption
 * text. Dialog results and the clear button both go through setSelectedDate and setSelectedTime,
 * which notify the change listener. Two kinds of date limits exist: plain SfaDate bounds checked
 * when a date is set or picked, and Value-based bounds applied to the date dialog itself.
 */
package cz.solmetro.amber.ui;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;

import cz.solmetro.amber.R;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaTime;
import cz.solmetro.amber.ui.base.FastClickDetector;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The view is its own click listener and the callback for both dialogs, so every button tap and
 * every dialog result arrives in this class.
 */
public class SfaDateTimePicker extends RelativeLayout implements View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    /**
     * Change listener
     */
    public interface OnChangeListener {
        void onDateChanged(View view, SfaDate date);

        void onTimeChanged(View view, SfaTime time);
    }

    /**
     * Child view IDs set in createLayout; onClick switches on them and the RelativeLayout LEFT_OF
     * rules chain the views by them, so each must stay distinct.
     */
    private static final int CLEAR_BUTTON_ID = 1;
    private static final int DATE_PICKER_BUTTON_ID = 2;
    private static final int TIME_PICKER_BUTTON_ID = 3;
    private static final int DATE_LABEL_ID = 4;
    /**
     * Passed to setMinimumHeight and setMinimumWidth, which take pixels, so this is 42 raw pixels
     * and is not scaled by screen density.
     */
    private static final int MINIMAL_BUTTON_SIZE = 42;

    private Context _context;

    private boolean _dateAllowed = true;
    private boolean _timeAllowed = false;

    /**
     * Governs whether the clear button may show at all; updateClearButtonVisitbility also needs a
     * value to be present.
     */
    private boolean _nothingAllowed = true;
    private boolean _showDateTimeButtons = true;

    /**
     * Evaluated once when the view is built; it is only read by showDateDialog when no date is
     * selected.
     */
    private SfaDate _defaultDate = SfaDate.getToday();
    private SfaDate _selectedDate;
    private SfaTime _selectedTime;

    /**
     * The Value-based bounds are read each time the date dialog opens and limit what the dialog
     * offers; the plain _minDate and _maxDate are checked by setSelectedDate and used to clamp in
     * onDateSet.
     */
    private Value<SfaDate> _minDate2;
    private SfaDate _minDate;
    private Value<SfaDate> _maxDate2;
    private SfaDate _maxDate;
    private CharSequence _dialogTitle;

    /**
     * Change listener
     */
    private OnChangeListener _onChangeListener;

    private ImageButton btnClear;
    private ImageButton btnTimePicker;
    private ImageButton btnDatePicker;
    private TextView lblCaption;

    /**
     * Shared by onClick and the caption touch listener, so a quick repeated tap on any of them is
     * dropped.
     */
    private final FastClickDetector _fastClickDetector;

    public SfaDateTimePicker(Context context) {
        this(context, null);
    }

    /**
     * Steps run in a fixed order: createLayout must come before the attribute loop because the
     * setters call updateLayout, which touches the buttons, and setListeners must come after it
     * because it reads the final date and time flags.
     */
    public SfaDateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        _context = context;
        _fastClickDetector = new FastClickDetector();

        // attributes
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SfaDatePicker);

        createLayout();

        // Only attributes actually present in the XML are visited, so absent ones keep the field
        // defaults.
        for (int i = 0; i < a.getIndexCount(); i++) {
            int attr = a.getIndex(i);

            if (attr == R.styleable.SfaDatePicker_selected_date) {
                String sDate = a.getString(attr);

                // Parsed in the default locale; on failure the date stays unset and the error is
                // logged rather than thrown.
                DateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

                try {
                    Date date = format.parse(sDate);
                    // Assigned directly, so no range check and no listener call happen here; the
                    // caption is refreshed by the final updateLayout.
                    _selectedDate = new SfaDate(date);
                } catch (ParseException e) {
                    _selectedDate = null;
                    Log.e("SfaDatePicker",
                            "Error while parsing date from xml. Use yyyyMMdd format, for example 20130306", e);
                }
            } else if (attr == R.styleable.SfaDatePicker_dialog_title) {
                String title = a.getString(attr);
                setDialogTitle(title);
            } else if (attr == R.styleable.SfaDatePicker_date_allowed) {
                setDateAllowed(a.getBoolean(attr, true));
            } else if (attr == R.styleable.SfaDatePicker_time_allowed) {
                setTimeAllowed(a.getBoolean(attr, false));
            } else if (attr == R.styleable.SfaDatePicker_nothing_allowed) {
                // setNothingAllowed fills missing values using the flags as they are at that
                // moment, so if nothing_allowed is read before time_allowed, no default time is
                // filled.
                setNothingAllowed(a.getBoolean(attr, true));
            } else if (attr == R.styleable.SfaDatePicker_show_date_time_buttons) {
                setShowDateTimeButtons(a.getBoolean(attr, true));
            }
        }

        // Which caption listener is installed depends on _dateAllowed and _timeAllowed now; later
        // calls to setDateAllowed or setTimeAllowed do not rewire it.
        setListeners();

        a.recycle();

        // Needed because the XML date was stored without a refresh, and so the visibility of all
        // buttons matches the final flags.
        updateLayout();
    }

    private void setListeners() {

        btnDatePicker.setOnClickListener(this);
        btnTimePicker.setOnClickListener(this);
        btnClear.setOnClickListener(this);

        // With both parts allowed the caption splits taps by position; otherwise it is just
        // another click target handled in onClick under DATE_LABEL_ID.
        if (_dateAllowed && _timeAllowed) {
            // touching the date part of the caption opens the date dialog, the time part opens the time dialog
            lblCaption.setOnTouchListener((v, event) -> {
                // Acts only on finger release; the isEnabled check stands in for the caption not
                // being disabled by setEnabled.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!_fastClickDetector.isFastClick() && isEnabled()) {

                        // With either part missing the caption holds at most one value, so there
                        // is nothing to split and the date dialog is preferred.
                        if (_selectedDate == null || _selectedTime == null) {
                            if (_dateAllowed) {
                                showDateDialog();
                            } else if (_timeAllowed) {
                                showTimeDialog();
                            }
                        } else {
                            TextView widget = (TextView) v;
                            Layout layout = widget.getLayout();

                            int x = (int) event.getX();
                            int y = (int) event.getY();

                            // Before the first layout pass there is no text layout and the tap is
                            // ignored.
                            if (layout != null) {
                                int touchedLine = layout.getLineForVertical(y);
                                int touchOffset = layout.getOffsetForHorizontal(touchedLine, x);

                                // The caption is date, space, time, so an offset past the date
                                // part means the time was touched; e.g. with an 11-character date
                                // part, offsets 0 to 11 open the date dialog and 12 or more open
                                // the time dialog.
                                int datePartLength = formatDate().length();

                                if (touchOffset > datePartLength) {
                                    showTimeDialog();
                                } else {
                                    showDateDialog();
                                }
                            }
                        }
                    }

                }
                // Consuming every event, not just ACTION_UP, keeps the caption from also producing
                // a click.
                return true;
            });
        } else {
            lblCaption.setOnClickListener(this);
        }
    }

    /**
     * @return caption view
     */
    public TextView getLabelView() {
        return lblCaption;
    }

    /**
     * @return datePicker button view
     */
    public ImageButton getDatePickerButtonView() {
        return btnDatePicker;
    }

    /**
     * @return time picker button view
     */
    public ImageButton getTimePickerButtonView() {
        return btnTimePicker;
    }

    public ImageButton getClearButtonView() {
        return btnClear;
    }

    /**
     * @return {@link SfaDate} currently selected date. Could return
     *         <b>null</b> is date not setted.
     */
    public SfaDate getSelectedDate() {
        return _selectedDate;
    }

    /**
     * Set selected date
     *
     * @param date
     *            - date to be set. Min and max check are fired.
     */
    public void setSelectedDate(SfaDate date) {
        // Throws for a date outside the plain bounds, while null is always accepted so a value can
        // be cleared; the listener fires on every call, even when the date is unchanged.
        if (_minDate != null && (date != null && date.before(_minDate)))
            throw new RuntimeException("Date should be >= min");

        if (_maxDate != null && (date != null && date.after(_maxDate)))
            throw new RuntimeException("Date should be <= max");

        _selectedDate = date;
        updateLayout();

        // When dates are not allowed the value is still stored, but nobody is notified.
        if (_dateAllowed) {
            if (_onChangeListener != null) {
                _onChangeListener.onDateChanged(this, date);
            }
        }
    }

    /**
     * Sets default date. This date will be selected in picker when date is not set
     */
    public void setDefaultDate(SfaDate defaultDate) {
        // No refresh is needed because the default is never displayed; it only seeds the date
        // dialog.
        this._defaultDate = defaultDate;
    }

    /**
     * @return currently selected time. Could return {@code null} if time is not
     *         set.
     */
    public SfaTime getSelectedTime() {
        return _selectedTime;
    }

    /**
     * Sets selected time.
     */
    public void setSelectedTime(SfaTime time) {
        // Unlike dates, times have no bounds, so any value including null is stored as given.
        _selectedTime = time;
        updateLayout();

        if (_timeAllowed) {
            if (_onChangeListener != null) {
                _onChangeListener.onTimeChanged(this, time);
            }
        }
    }

    /**
     * @return {@code true} is date button is visible.
     */
    public boolean isDateAllowed() {
        return _dateAllowed;
    }

    /**
     * Set date button visibility.
     */
    public void setDateAllowed(boolean dateAllowed) {
        // Returning early skips a needless relayout; the flag only changes visibility and caption
        // text, not the caption listener.
        if (_dateAllowed == dateAllowed)
            return;

        _dateAllowed = dateAllowed;
        updateLayout();
    }

    /**
     * @return {@code true} is time button is visible.
     */
    public boolean isTimeAllowed() {
        return _timeAllowed;
    }

    /**
     * Set time button visibility.
     */
    public void setTimeAllowed(boolean timeAllowed) {
        if (_timeAllowed == timeAllowed)
            return;

        _timeAllowed = timeAllowed;
        updateLayout();
    }

    /**
     * @return minimal date. Could return <b>null</b>
     */
    public SfaDate getMinDate() {
        return _minDate;
    }

    /**
     * Set minimal date
     */
    public void setMinDate(SfaDate minDate) {
        // Only checks the new bound against the max; the current selection is not rechecked and
        // the date dialog is unaffected, as it uses getMinDate2.
        if (_maxDate != null && minDate.after(_maxDate))
            throw new RuntimeException("Min date can not be greater than the max date");

        _minDate = minDate;
    }

    /**
     * @return maximal date. Could return <b>null</b>
     */
    public SfaDate getMaxDate() {
        return _maxDate;
    }

    /**
     * Set maximal date
     *
     * @param maxDate
     *            Date to be set.
     */
    public void setMaxDate(SfaDate maxDate) {
        // Mirror of setMinDate: the current selection is not rechecked against the new bound.
        if (_minDate != null && maxDate.before(_minDate))
            throw new RuntimeException("Max date can not be lower than the min date");

        _maxDate = maxDate;
    }

    /**
     * @return {@link CharSequence} that is shown as dialog title
     */
    public CharSequence getDialogTitle() {
        return _dialogTitle;
    }

    /**
     * Set dialog title
     *
     * @param title
     *            {@link CharSequence} to be set.
     */
    public void setDialogTitle(CharSequence title) {
        _dialogTitle = title;
    }

    /**
     * Set dialog title
     *
     * @param title
     *            {@link int} of resource ID to be set.
     */
    public void setDialogTitle(int title) {
        // The resource is resolved immediately, so later configuration changes do not re-translate
        // the title.
        _dialogTitle = _context.getString(title);
    }

    /**
     * @return {@code true} if clear button is visible
     */
    public boolean isNothingAllowed() {
        return _nothingAllowed;
    }

    /**
     * Set clear button visibility.
     *
     * @param nothingAllowed
     *            if set to {@code false} clear button is allways hidden.
     */
    public void setNothingAllowed(boolean nothingAllowed) {
        // Whatever the flag, each allowed part that is empty gets a default, today or a new
        // SfaTime; the change listener is not called for these.
        _nothingAllowed = nothingAllowed;

        boolean setDefaults = false;

        // fill settings if date is not filled. Use current date or new time
        if (_dateAllowed && _selectedDate == null) {
            setDefaults = true;
            _selectedDate = SfaDate.getToday();
        }

        if (_timeAllowed && _selectedTime == null) {
            setDefaults = true;
            _selectedTime = new SfaTime();
        }

        // A full relayout is needed only when a value was filled in; otherwise just the clear
        // button depends on the flag.
        if (setDefaults) {
            updateLayout();
        } else {
            updateClearButtonVisitbility();
        }
    }

    /**
     * @return {@code true} when date and/or time buttons are shown.
     */
    public boolean isShowDateTimeButtons() {
        return _showDateTimeButtons;
    }

    /**
     *
     * @param showDateTimeButtons
     *            sets date/time buttons visibility
     */
    public void setShowDateTimeButtons(boolean showDateTimeButtons) {
        // Hides only the picker buttons; the caption still opens the dialogs.
        this._showDateTimeButtons = showDateTimeButtons;
        updateLayout();
    }

    /**
     * @return change listener. Could be <b>null</b>.
     */
    public OnChangeListener getOnChangeListener() {
        return _onChangeListener;
    }

    /**
     * @param changeListener
     *            Listener to set. If set to <b>null</b> listener will not be
     *            called.
     */
    public void setOnChangeListener(OnChangeListener changeListener) {
        this._onChangeListener = changeListener;
    }

    @Override
    public void onClick(View v) {
        // Fast repeated clicks are dropped before dispatch, including taps on the clear button.
        if (_fastClickDetector.isFastClick()) {
            return;
        }

        switch (v.getId()) {
            case DATE_PICKER_BUTTON_ID:
                showDateDialog();
                break;
            case TIME_PICKER_BUTTON_ID:
                showTimeDialog();
                break;
            case CLEAR_BUTTON_ID:
                resetSelected();
                break;
            case DATE_LABEL_ID:
                // The caption is not disabled by setEnabled, so its enabled state is taken from
                // this view; the buttons are disabled directly and need no check.
                if (!isEnabled()) {
                    return;
                }

                if (_dateAllowed) {
                    showDateDialog();
                } else if (_timeAllowed) {
                    showTimeDialog();
                }

                break;
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        // Clamping to the plain bounds keeps setSelectedDate from throwing; e.g. picking 1 January
        // with a minimum of 5 January stores 5 January.
        SfaDate result = new SfaDate(year, monthOfYear, dayOfMonth);

        if (_minDate != null && result.before(_minDate))
            result = _minDate;

        if (_maxDate != null && result.after(_maxDate))
            result = _maxDate;

        setSelectedDate(result);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // The dialog is opened in 24-hour mode, so hourOfDay ranges over 0 to 23.
        setSelectedTime(new SfaTime(hourOfDay, minute));
    }

    /**
     * Creates layout and inserts all components
     */
    private void createLayout() {

        // Clears any previous children so rebuilding never stacks duplicate views.
        removeAllViews();


        RelativeLayout.LayoutParams clearButtonLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The views chain right to left: clear button at the right edge, time button left of it,
        // date button left of that, caption filling what remains.
        clearButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        btnClear = new ImageButton(_context);
        btnClear.setBackground(null);
        btnClear.setImageResource(R.drawable.ic_highlight_off_black_24dp);
        btnClear.setMinimumHeight(MINIMAL_BUTTON_SIZE);
        btnClear.setMinimumWidth(MINIMAL_BUTTON_SIZE);
        btnClear.setId(CLEAR_BUTTON_ID);

        RelativeLayout.LayoutParams timePickerButtonLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        timePickerButtonLayoutParams.addRule(RelativeLayout.LEFT_OF, btnClear.getId());
        // When the anchor view is GONE, the view aligns with the parent edge instead, so hiding
        // the clear button closes the gap.
        timePickerButtonLayoutParams.alignWithParent = true;

        btnTimePicker = new ImageButton(_context);
        btnTimePicker.setBackground(null);
        btnTimePicker.setImageResource(R.drawable.ic_schedule_black_24dp);
        btnTimePicker.setMinimumHeight(MINIMAL_BUTTON_SIZE);
        btnTimePicker.setMinimumWidth(MINIMAL_BUTTON_SIZE);
        btnTimePicker.setId(TIME_PICKER_BUTTON_ID);

        RelativeLayout.LayoutParams datePickerButtonLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        datePickerButtonLayoutParams.addRule(RelativeLayout.LEFT_OF, btnTimePicker.getId());
        datePickerButtonLayoutParams.alignWithParent = true;

        btnDatePicker = new ImageButton(_context);
        btnDatePicker.setBackground(null);
        btnDatePicker.setImageResource(R.drawable.ic_event_black_24dp);
        btnDatePicker.setMinimumHeight(MINIMAL_BUTTON_SIZE);
        btnDatePicker.setMinimumWidth(MINIMAL_BUTTON_SIZE);
        btnDatePicker.setId(DATE_PICKER_BUTTON_ID);

        RelativeLayout.LayoutParams labelLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        labelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // MATCH_PARENT bounded by LEFT_OF gives the caption exactly the width not taken by visible
        // buttons.
        labelLayoutParams.addRule(RelativeLayout.LEFT_OF, btnDatePicker.getId());
        labelLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        lblCaption = new TextView(_context);
        lblCaption.setGravity(Gravity.START);
        lblCaption.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        lblCaption.setTextColor(ContextCompat.getColor(_context, R.color.black));
        lblCaption.setId(DATE_LABEL_ID);

        addView(btnClear, clearButtonLayoutParams);
        addView(btnTimePicker, timePickerButtonLayoutParams);
        addView(btnDatePicker, datePickerButtonLayoutParams);
        addView(lblCaption, labelLayoutParams);

        // Nothing is selected yet, so the caption shows the not-filled text until updateLayout
        // runs.
        updateText();
    }

    /**
     * Shows dialog for setting up date
     */
    private void showDateDialog() {
        // use default date if date is not set. Better than null pointer
        // exception

        SfaDate date = _selectedDate;

        // The dialog needs concrete numbers, so an unset date falls back to the default date.
        if (date == null) {
            date = _defaultDate;
        }

        // DatePickerDialog takes a zero-based month, hence the minus one on getMonth.
        DatePickerDialog dialog = new DatePickerDialog(_context, this, date.getYear(),
                date.getMonth() - 1, date.getDay());

        // An unset getMinDate2/getMaxDate2 leaves that limit open. Any other failure here is
        // logged and the dialog opens with no limits.
        try {
            SfaDate minDate = getMinDate2() != null ? getMinDate2().value() : null;
            if (minDate != null)
                dialog.getDatePicker().setMinDate(minDate.toTime());

            SfaDate maxDate = getMaxDate2() != null ? getMaxDate2().value() : null;
            if (maxDate != null)
                dialog.getDatePicker().setMaxDate(maxDate.toTime());

        } catch (Exception e) {
            LogMessage.logException(e);
        }

        // The same title is used by the date dialog and the time dialog.
        if (_dialogTitle != null) {
            dialog.setTitle(_dialogTitle);
        }

        dialog.show();
    }

    /**
     * Shows dialog for setting up time
     */
    private void showTimeDialog() {
        SfaTime time = _selectedTime;

        // An unset time seeds the dialog with a new SfaTime; nothing is stored unless the user
        // confirms.
        if (time == null) {
            time = new SfaTime();
        }

        // The final true selects 24-hour mode.
        TimePickerDialog dialog = new TimePickerDialog(_context, this, time.getHours(),
                time.getMinutes(), true);

        if (_dialogTitle != null) {
            dialog.setTitle(_dialogTitle);
        }

        dialog.show();
    }

    /**
     * Resets date and/or time values
     */
    private void resetSelected() {
        // Each part goes through its setter so the caption refreshes and the listener is told;
        // clearing also bypasses the bound checks because null is accepted.
        if (_selectedDate != null) {
            setSelectedDate(null);
        }

        if (_selectedTime != null) {
            setSelectedTime(null);
        }
    }

    /**
     * Update layout components
     */
    private void updateLayout() {
        // Visibility is recomputed before the caption text so both reflect the same flags and
        // values.
        updateDateButtonVisitbility();
        updateTimeButtonVisitbility();
        updateClearButtonVisitbility();
        updateText();
    }

    /**
     * Updates date button visibility
     */
    private void updateDateButtonVisitbility() {
        btnDatePicker.setVisibility((_dateAllowed && _showDateTimeButtons) ? VISIBLE : GONE);
    }

    /**
     * Updates time button visibility
     */
    private void updateTimeButtonVisitbility() {
        btnTimePicker.setVisibility((_timeAllowed && _showDateTimeButtons) ? VISIBLE : GONE);
    }

    /**
     * Updates clear button visibility
     */
    private void updateClearButtonVisitbility() {
        // Visible only when clearing is permitted and at least one allowed part has a value; a
        // stored value of a disallowed part does not count.
        btnClear.setVisibility(
                ((_dateAllowed && _selectedDate != null) || (_timeAllowed && _selectedTime != null))
                        && _nothingAllowed
                        ? VISIBLE : GONE);
    }

    /**
     * Updates caption text
     */
    private void updateText() {
        // text
        if (_dateAllowed && _selectedDate != null && _timeAllowed && _selectedTime != null) {
            // The date-first order with a single space is what the caption touch listener relies
            // on when measuring the date part.
            lblCaption.setText(formatDate() + " " + formatTime());
        } else if (_dateAllowed && _selectedDate != null) {
            lblCaption.setText(formatDate());
        } else if (_timeAllowed && _selectedTime != null) {
            lblCaption.setText(formatTime());
        } else {
            // Also shown when values exist but their parts are not allowed.
            lblCaption.setText(R.string.date_not_fill);
        }
    }

    private String formatDate() {
        // Uses the default locale and medium style; callers must ensure _selectedDate is not null.
        return SimpleDateFormat.getDateInstance().format(_selectedDate.toDate());
    }

    private String formatTime() {
        // Short style, typically hours and minutes only; callers must ensure _selectedTime is not
        // null.
        return SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT).format(_selectedTime.toDate());
    }

    /**
     * @return minimal date
     */
    public Value<SfaDate> getMinDate2() {
        return _minDate2;
    }

    /**
     * @param minDate2
     *            Minimal date to be set.
     */
    public void setMinDate2(Value<SfaDate> minDate2) {
        // Stored as a Value so the bound is evaluated when the dialog opens, not when it is set.
        this._minDate2 = minDate2;
    }

    /**
     * @return maximal date
     */
    public Value<SfaDate> getMaxDate2() {
        return _maxDate2;
    }

    /**
     * @param maxDate2
     *            Maximal date to be set.
     */
    public void setMaxDate2(Value<SfaDate> maxDate2) {
        // Like setMinDate2, evaluated only when the date dialog opens; a failure there is logged
        // and the dialog opens unbounded.
        this._maxDate2 = maxDate2;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The caption itself is left enabled; its handlers check isEnabled on this view instead.
        super.setEnabled(enabled);
        btnDatePicker.setEnabled(enabled);
        btnTimePicker.setEnabled(enabled);
        btnClear.setEnabled(enabled);
    }
}
