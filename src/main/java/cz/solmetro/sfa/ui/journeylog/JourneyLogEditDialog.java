/*
 * Shows a dialog for creating a new journey log or editing an existing one, and saves it through
 * the entity's own save call. onCreateDialog loads the log named in the arguments, builds the form
 * and its spinners, and fills the fields either from that log or, for a new log, from the user's
 * most recent log and the customer of the linked activity. Text watchers on the three odometer
 * fields keep start, end and change consistent, sharing one refreshing flag so their writes do not
 * set each other off. The positive button gets its real handler in onShow, so a failed validation
 * leaves the dialog open. After a successful save the hosting parent fragment, which must
 * implement Listener, is told to update.
 */
package cz.solmetro.sfa.ui.journeylog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import cz.solmetro.amber.collection.ListOf;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.SfaTime;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.ui.SfaDateTimePicker;
import cz.solmetro.amber.ui.SfaRadioButtonGroup;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.ui.clearableedittext.ClearableEditText;
import cz.solmetro.amber.utils.DateUtils;
import cz.solmetro.amber.utils.EqualUtils;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.TabletUtils;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.AreasForCurrentUser;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.JourneyLog;
import cz.solmetro.sfa.entities.JourneyType;
import cz.solmetro.sfa.entities.Vehicle;
import cz.solmetro.sfa.filters.VehicleFilter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Edit mode is decided by whether a journey log id was passed; the same dialog handles both cases
 * and only the vehicle spinner behaviour differs between them.
 */
public class JourneyLogEditDialog extends DialogFragmentBase
        implements DialogInterface.OnShowListener {

    /**
     * Bundle keys for the ids, stored as strings by newInstance and parsed back with
     * UUID.fromString by onCreateDialog and getActivitySfa.
     */
    private static final String EXTRAS_ACTIVITY_ID = "cz.solmetro.sfa.ui.logbook.NewJournyLogDialog.activityId";
    private static final String EXTRAS_JOURNEY_LOG_ID = "cz.solmetro.sfa.ui.logbook.NewJournyLogDialog.journeyLogId";

    private SimpleEntityAdapter<Vehicle> vehicleAdapter;
    /**
     * Shared guard for the three odometer watchers and the vehicle listener: set while one of them
     * writes another field, so that write returns early in the other field's watcher instead of
     * recalculating back and forth.
     */
    private boolean refreshing = false;

    /**
     * Null while creating a new log until createOrUpdateJourneyLog builds one; non-null from
     * onCreateDialog means edit mode, which also disables the vehicle spinner in findViews.
     */
    private JourneyLog _journeyLog;
    /**
     * The vehicle the form was last filled for; the vehicle listener compares the spinner's
     * selection with it and ignores re-selection of the same vehicle.
     */
    private Vehicle _vehicle;
    private SimpleEntityAdapter<OrgUnit> orgUnitAdapter;
    private SfaDateTimePicker dpStartDateTime;
    private SfaDateTimePicker dpEndDateTime;
    private ClearableEditText txtStartLocation;
    private ClearableEditText txtEndLocation;
    private ClearableEditText txtStartOdometer;
    private ClearableEditText txtEndOdometer;
    private ClearableEditText txtChangeOdometer;
    private ClearableEditText txtPurpose;
    private Spinner spOrgUnit;
    private Spinner spVehicle;
    private SfaRadioButtonGroup rgType;

    public JourneyLogEditDialog() {
    }

    /**
     * Either argument may be null; its key is then left out of the bundle, which later means no
     * linked activity or a new log.
     */
    public static JourneyLogEditDialog newInstance(ActivitySfa activitySfa, JourneyLog journeyLog) {

        Bundle args = new Bundle();
        if (activitySfa != null) {
            args.putString(EXTRAS_ACTIVITY_ID, activitySfa.getId().toString());
        }

        if (journeyLog != null) {
            args.putString(EXTRAS_JOURNEY_LOG_ID, journeyLog.getId().toString());
        }

        JourneyLogEditDialog dialogFragment = new JourneyLogEditDialog();
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Must run before findViews, because findViews decides from _journeyLog whether to attach
        // the vehicle listener or disable the spinner.
        if (getArguments().containsKey(EXTRAS_JOURNEY_LOG_ID)) {
            _journeyLog = getDao(JourneyLog.class).load(UUID.fromString(getArguments().getString(EXTRAS_JOURNEY_LOG_ID)));
        }

        // The views are found before the load methods run, because those methods set adapters on
        // the spinner and radio group fields; the adapters must exist before the setSelection
        // calls below look up positions in them.
        View view = createView();
        findViews(view);
        loadVehicles();
        loadOrgUnits();
        loadTypes();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        // The listener is null here on purpose: onShow replaces the button's click handling so the
        // dialog does not close by itself when validation fails.
        builder.setPositiveButton(getString(R.string.apply), null);
        // Cancel only lets the dialog close in the default way; nothing is saved.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // Edit mode: each field is filled from the stored log. Every odometer setText fires its
        // watcher, and the change field is written last, so its watcher sets end to start plus the
        // stored change (start 1000, change 50 gives end 1050).
        if (_journeyLog != null) {
            rgType.setSelectedValue(_journeyLog.getJourneyType());
            spOrgUnit.setSelection(orgUnitAdapter.getPosition(_journeyLog.getOrgUnit(), true));
            _vehicle = _journeyLog.getVehicle();
            spVehicle.setSelection(vehicleAdapter.getPosition(_vehicle, true));
            txtStartLocation.setText(_journeyLog.getStartLocation());
            txtEndLocation.setText(_journeyLog.getEndLocation());
            txtStartOdometer.setText(TextUtils.formatDecimalWithoutSeparator(_journeyLog.getStartOdometer()));
            txtEndOdometer.setText(TextUtils.formatDecimalWithoutSeparator(_journeyLog.getEndOdometer()));
            txtChangeOdometer.setText(TextUtils.formatDecimalWithoutSeparator(_journeyLog.getChangeOdometer()));
            // Date and time are set separately on each picker from the same stored timestamp.
            dpStartDateTime.setSelectedDate(new SfaDate(_journeyLog.getStartDateTime()));
            dpStartDateTime.setSelectedTime(new SfaTime(_journeyLog.getStartDateTime()));
            dpEndDateTime.setSelectedDate(new SfaDate(_journeyLog.getEndDateTime()));
            dpEndDateTime.setSelectedTime(new SfaTime(_journeyLog.getEndDateTime()));
            txtPurpose.setText(_journeyLog.getPurpose());
        } else {
            // New log: the user's latest log regardless of vehicle (null here, unlike the vehicle
            // id passed in the spinner listener) supplies the vehicle, start location, start
            // odometer and purpose.
            JourneyLog currentJourneyLog = JourneyLog.getLastLogForCurrentUser(null);
            if (currentJourneyLog != null) {
                _vehicle = currentJourneyLog.getVehicle();
                // _vehicle is assigned before setSelection, so when the spinner reports this
                // selection the listener finds the same vehicle and does not overwrite the
                // prefilled fields.
                spVehicle.setSelection(vehicleAdapter.getPosition(_vehicle, true));
                txtStartLocation.setText(currentJourneyLog.getEndLocation());
                txtStartOdometer.setText(TextUtils.formatDecimalWithoutSeparator(currentJourneyLog.getEndOdometer()));
                // Start time rule: if the last log ended today, start at its end time; otherwise
                // reuse its start time of day when that is earlier than now; otherwise use the
                // current hour. Example: now 14:37, last log ended yesterday and started at 16:00,
                // so 16:00 is not before 14:37 and 14:00 is chosen.
                if (new SfaDate(currentJourneyLog.getEndDateTime()).equals(new SfaDate(new Date()))) {
                    dpStartDateTime.setSelectedTime(new SfaTime(currentJourneyLog.getEndDateTime()));
                } else if (new SfaTime(currentJourneyLog.getStartDateTime()).before(new SfaTime(new Date()))) {
                    dpStartDateTime.setSelectedTime(new SfaTime(currentJourneyLog.getStartDateTime()));
                } else {
                    // Subtracting the current minute count rounds the time down to the full hour,
                    // e.g. 14:37 minus 37 minutes gives 14:00.
                    dpStartDateTime.setSelectedTime(new SfaTime(new Date()).addMinutes(-(new SfaTime(new Date()).getMinutes())));
                }
                txtPurpose.setText(currentJourneyLog.getPurpose());
            } else {
                // Without any earlier log the start time is the current hour rounded down in the
                // same way.
                dpStartDateTime.setSelectedTime(new SfaTime(new Date()).addMinutes(-(new SfaTime(new Date()).getMinutes())));
            }

            // The end time of a new log defaults to the current time.
            dpEndDateTime.setSelectedTime(new SfaTime(new Date()));

            // getActivitySfa loads the activity again on each call; with a customer the
            // destination becomes "street, city", otherwise the trip is prefilled as ending where
            // it started.
            if (getActivitySfa() != null && getActivitySfa().getCustomer() != null) {
                Customer customer = getActivitySfa().getCustomer();
                txtEndLocation.setText(String.format("%s, %s", customer.getAddressStreetWithNumbers(), customer.getAddressCity()));
            } else {
                txtEndLocation.setText(txtStartLocation.getText());
            }

            // Index 0 is the null entry added by loadOrgUnits, so index 1 is the first real org
            // unit; it is preselected only when at least one exists.
            if (orgUnitAdapter.getCount() >= 2) {
                spOrgUnit.setSelection(1);
            }
            rgType.setSelectedValue(JourneyType.OFFICIAL);
        }
        final AlertDialog dialog = builder.create();
        // Lets the keyboard resize the dialog window rather than cover the lower fields.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A touch outside the dialog does not close it; only the buttons, or the back key since
        // the dialog stays cancelable, do.
        dialog.setCanceledOnTouchOutside(false);
        // onShow runs once the buttons exist and attaches the validating click handler.
        dialog.setOnShowListener(this);
        return dialog;
    }

    private View createView() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the view is handed to the AlertDialog builder, which
        // places it.
        return inflater.inflate(R.layout.new_journey_log_dialog, null);
    }

    private void findViews(View view) {
        rgType = (SfaRadioButtonGroup) view.findViewById(R.id.spType);
        spOrgUnit = (Spinner) view.findViewById(R.id.spOrgUnit);
        spVehicle = (Spinner) view.findViewById(R.id.spVehicle);
        txtStartLocation = (ClearableEditText) view.findViewById(R.id.txtStartLocation);
        txtEndLocation = (ClearableEditText) view.findViewById(R.id.txtEndLocation);
        txtStartOdometer = (ClearableEditText) view.findViewById(R.id.txtStartOdometer);
        txtEndOdometer = (ClearableEditText) view.findViewById(R.id.txtEndOdometer);
        txtChangeOdometer = (ClearableEditText) view.findViewById(R.id.txtChangeOdometer);
        dpStartDateTime = (SfaDateTimePicker) view.findViewById(R.id.dpStartDateTime);
        dpEndDateTime = (SfaDateTimePicker) view.findViewById(R.id.dpEndDateTime);
        txtPurpose = (ClearableEditText) view.findViewById(R.id.txtPurpose);

        // prepocty
        txtStartOdometer.addTextChangedListener(new TextWatcher() {

            // Recomputes change as end minus start and shows it only when positive: start 1000 and
            // end 1050 give 50; end 990 or an equal value clears the field. Unparsable text is
            // swallowed and leaves change as it was.
            public void afterTextChanged(Editable s) {
                if (refreshing) {
                    return;
                }

                // Raised before writing the change field so the change watcher returns early
                // instead of rewriting the end field.
                refreshing = true;
                try {
                    SfaDecimal startOdometer = new SfaDecimal(txtStartOdometer.getText().toString());
                    SfaDecimal endOdometer = new SfaDecimal(txtEndOdometer.getText().toString());
                    if (endOdometer.subtract(startOdometer).moreThan(SfaDecimal.ZERO)) {
                        txtChangeOdometer.setText(TextUtils.formatDecimalWithoutSeparator(endOdometer.subtract(startOdometer)));
                    } else {
                        txtChangeOdometer.setText("");
                    }
                } catch (Exception e) {
                }
                // Reset after the try/catch, which catches every Exception, so a parse failure
                // cannot leave the flag raised and silence later edits.
                refreshing = false;
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        txtEndOdometer.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            // Same calculation as the start watcher, run when the end reading changes.
            public void afterTextChanged(Editable s) {
                if (refreshing) {
                    return;
                }

                refreshing = true;
                try {
                    SfaDecimal startOdometer = new SfaDecimal(txtStartOdometer.getText().toString());
                    SfaDecimal endOdometer = new SfaDecimal(txtEndOdometer.getText().toString());
                    if (endOdometer.subtract(startOdometer).moreThan(SfaDecimal.ZERO)) {
                        txtChangeOdometer.setText(TextUtils.formatDecimalWithoutSeparator(endOdometer.subtract(startOdometer)));
                    } else {
                        txtChangeOdometer.setText("");
                    }
                } catch (Exception e) {
                }
                refreshing = false;
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        txtChangeOdometer.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            // The reverse direction: a typed change sets end to start plus change, e.g. start 1000
            // and change 50 give end 1050. The refreshing flag keeps the end watcher from
            // recomputing change in turn.
            public void afterTextChanged(Editable s) {
                if (refreshing) {
                    return;
                }

                refreshing = true;
                try {
                    SfaDecimal startOdometer = new SfaDecimal(txtStartOdometer.getText().toString());
                    SfaDecimal changeOdometer = new SfaDecimal(txtChangeOdometer.getText().toString());
                    txtEndOdometer.setText(TextUtils.formatDecimalWithoutSeparator(startOdometer.add(changeOdometer)));
                } catch (Exception e) {
                }
                refreshing = false;
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        // Only a new log reacts to vehicle changes; an edited log keeps its vehicle, so the
        // spinner is disabled instead.
        if (_journeyLog == null) {
            spVehicle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                public void onNothingSelected(AdapterView<?> parent) {
                }

                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    if (refreshing) {
                        return;
                    }

                    Vehicle vehicle = null;
                    if (spVehicle.getSelectedItem() != null) {
                        vehicle = (Vehicle) spVehicle.getSelectedItem();
                    }

                    // Ignores selection events for the vehicle already in use, such as the one
                    // raised after onCreateDialog calls setSelection, so prefilled values are not
                    // replaced.
                    if (EqualUtils.areEqual(_vehicle, vehicle)) {
                        return;
                    }

                    _vehicle = vehicle;

                    // Looks up the latest log of the chosen vehicle. With one, the trip starts at
                    // its end location and end reading; without one, the start reading is set to
                    // zero and the start location is kept. Either write fires the start watcher,
                    // which recomputes change.
                    JourneyLog lastLog = JourneyLog.getLastLogForCurrentUser(_vehicle.getId());

                    if (lastLog != null) {
                        txtStartLocation.setText(lastLog.getEndLocation());
                        txtStartOdometer.setText(TextUtils.formatDecimalWithoutSeparator(lastLog.getEndOdometer()));
                    } else {
                        txtStartOdometer.setText(TextUtils.formatDecimalWithoutSeparator(SfaDecimal.ZERO));
                    }
                }
            });
        } else {
            spVehicle.setEnabled(false);
        }
    }

    @Override
    public void onResume() {
        // Sizes the window each time the dialog resumes: full screen width on phones and 75 % on
        // tablets (1600 px becomes 1200 px), with the height left as the window already has it.
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = Math.round(metrics.widthPixels * (TabletUtils.isTablet(getActivity()) ? 0.75f : 1.0f));
            int height = dialog.getWindow().getAttributes().height;
            dialog.getWindow().setLayout(width, height);
        }

        super.onResume();
    }

    /**
     * Offers only active vehicles assigned to the current user.
     */
    private void loadVehicles() {
        VehicleFilter vehicleFilter = new VehicleFilter();
        vehicleFilter.state = EntityState.Active;
        vehicleFilter.userId = User.getCurrentId();
        List<Vehicle> vehicles = SfaApp.getInstance().getDao(Vehicle.class).getByFilter(vehicleFilter);

        vehicleAdapter = Utils.createSimpleEntityAdapter(getActivity(), vehicles, new DefaultNameFormatter());
        vehicleAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        spVehicle.setAdapter(vehicleAdapter);
    }

    private void loadOrgUnits() {
        // A null entry is put at index 0 so no org unit can be chosen; its formatter is given the
        // not-assigned string. Saving with it selected stores a null org unit.
        ListOf<OrgUnit> orgUnits = new ListOf<>(new AreasForCurrentUser());
        orgUnits.add(0, null);

        orgUnitAdapter = Utils.createSimpleEntityAdapter(getActivity(), orgUnits, new DefaultNameFormatter(R.string.not_assigned));
        spOrgUnit.setAdapter(orgUnitAdapter);
    }

    /**
     * Only the official and private types are offered, captioned by their names.
     */
    private void loadTypes() {
        List<JourneyType> journeyTypes = new ArrayList<>();
        journeyTypes.add(JourneyType.OFFICIAL);
        journeyTypes.add(JourneyType.PRIVATE);

        List<SfaRadioButtonGroup.SfaRadioButton> radioButtons = new ArrayList<>();
        for (JourneyType journeyType : journeyTypes) {
            String caption = journeyType.getName();
            radioButtons.add(new SfaRadioButtonGroup.SfaRadioButton(journeyType, caption));
        }

        rgType.loadRadioButtons(getActivity(), radioButtons, null);
    }

    /**
     * Loads the linked activity from the DAO on each call; returns null when no activity id was
     * passed.
     */
    private ActivitySfa getActivitySfa() {
        ActivitySfa activitySfa = null;
        if (getArguments().containsKey(EXTRAS_ACTIVITY_ID)) {
            activitySfa = getDao(ActivitySfa.class).load(UUID.fromString(getArguments().getString(EXTRAS_ACTIVITY_ID)));
        }
        return activitySfa;
    }

    /**
     * Expects isValid to have passed. Creation-only data (state, creation time, activity, user) is
     * set once when the log is new; every editable field is overwritten from the form on each
     * save.
     */
    private void createOrUpdateJourneyLog() {
        if (_journeyLog == null) {
            _journeyLog = new JourneyLog();
            _journeyLog.setState(EntityState.Active);
            _journeyLog.setCreatedDateTme(new Date());
            _journeyLog.setActivity(getActivitySfa());
            _journeyLog.setUser(User.getCurrent());
        }
        _journeyLog.setOrgUnit((OrgUnit) spOrgUnit.getSelectedItem());
        _journeyLog.setVehicle((Vehicle) spVehicle.getSelectedItem());
        _journeyLog.setStartLocation(txtStartLocation.getText().toString());
        _journeyLog.setEndLocation(txtEndLocation.getText().toString());

        // Builds the timestamp by adding the picked hours and then minutes to the picked date,
        // e.g. the chosen day plus 9 hours plus 30 minutes for 9:30; the same is done for the end.
        Date startDate = DateUtils.addHours(dpStartDateTime.getSelectedDate().toDate(), dpStartDateTime.getSelectedTime().getHours());
        startDate = DateUtils.addMinutes(startDate, dpStartDateTime.getSelectedTime().getMinutes());
        _journeyLog.setStartDatetime(startDate);

        Date endDate = DateUtils.addHours(dpEndDateTime.getSelectedDate().toDate(), dpEndDateTime.getSelectedTime().getHours());
        endDate = DateUtils.addMinutes(endDate, dpEndDateTime.getSelectedTime().getMinutes());
        _journeyLog.setEndDatetime(endDate);

        // The three odometer texts are parsed again here; isValid has already shown they are
        // non-empty and parse.
        _journeyLog.setStartOdometer(new SfaDecimal(txtStartOdometer.getText().toString()));
        _journeyLog.setEndOdometer(new SfaDecimal(txtEndOdometer.getText().toString()));
        _journeyLog.setChangeOdometer(new SfaDecimal(txtChangeOdometer.getText().toString()));
        _journeyLog.setJourneyType((JourneyType) rgType.getSelectedValue());
        _journeyLog.setPurpose(txtPurpose.getText().toString());
        _journeyLog.save();
    }

    /**
     * Checks in order and reports only the first problem as a long toast; returns false so onShow
     * keeps the dialog open.
     */
    private boolean isValid() {
        if (dpStartDateTime.getSelectedDate() == null || dpEndDateTime.getSelectedDate() == null) {
            Toast.makeText(getActivity(), getString(R.string.journey_log_error_date), Toast.LENGTH_LONG).show();
            return false;
        }

        if (dpStartDateTime.getSelectedTime() == null || dpEndDateTime.getSelectedTime() == null) {
            Toast.makeText(getActivity(), getString(R.string.journey_log_error_time), Toast.LENGTH_LONG).show();
            return false;
        }

        // Empty odometer fields are rejected before any parsing is tried.
        if (txtStartOdometer.getText().toString().isEmpty() || txtEndOdometer.getText().toString().isEmpty() || txtChangeOdometer.getText().toString().isEmpty()) {
            Toast.makeText(getActivity(), getString(R.string.journey_log_error_odometer), Toast.LENGTH_LONG).show();
            return false;
        }

        try {

            SfaDecimal startOdometer = new SfaDecimal(txtStartOdometer.getText().toString());
            SfaDecimal endOdometer = new SfaDecimal(txtEndOdometer.getText().toString());
            SfaDecimal changeOdometer = new SfaDecimal(txtChangeOdometer.getText().toString());
            // The end reading may equal the start (a 0 change) but may not be lower.
            if (startOdometer.moreThan(endOdometer)) {
                Toast.makeText(getActivity(), getString(R.string.journey_log_error_start_end), Toast.LENGTH_LONG).show();
                return false;
            }

            // Start plus change must equal end exactly: 1000 + 50 against 1050 passes, while an
            // end reading edited to 1060 with change still 50 fails.
            if (startOdometer.add(changeOdometer).notEquals(endOdometer)) {
                Toast.makeText(getActivity(), getString(R.string.journey_log_error_change_is_not_equal), Toast.LENGTH_LONG).show();
                return false;
            }

        } catch (Exception e) {
            // Any parse failure in the three readings ends up here with a general error.
            Toast.makeText(getActivity(), getString(R.string.journey_log_error), Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    /**
     * Replaces the click handling of the positive button after the dialog is shown, so the dialog
     * closes only after validation and saving succeed.
     */
    public void onShow(final DialogInterface dialog) {
        AlertDialog alertDialog = (AlertDialog) dialog;
        Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!isValid()) {
                    return;
                }

                // Saves first, then notifies the parent fragment; the parent fragment must
                // implement Listener for the cast that follows, and dismissal happens only after
                // both.
                createOrUpdateJourneyLog();
                ((Listener) getParentFragment()).update();
                dialog.dismiss();
            }
        });
    }

    /**
     * Implemented by the fragment that hosts this dialog; update is called once after each
     * successful save.
     */
    public interface Listener {
        void update();
    }
}
