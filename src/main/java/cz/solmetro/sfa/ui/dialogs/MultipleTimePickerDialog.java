/*
 * Shows a dialog for entering up to four times of day: a day start, a pause start, a pause end and
 * a day end, each turned on or off by its own checkbox. newInstance packs the caller's defaults
 * into the fragment arguments, and onCreateDialog inflates the layout, links the checkboxes so
 * related slots switch together, and loads the defaults through initControls. The getters read
 * only checked slots, and validate checks them when the positive button is pressed. Only if
 * validation passes is the result handed to the Listener, which is the target fragment or else the
 * activity.
 */
package cz.solmetro.sfa.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.entities.SfaTime;
import cz.solmetro.amber.ui.GroupLayout;
import cz.solmetro.amber.ui.SfaDateTimePicker;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.utils.ObjectIdentification;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;

/**
 * Each slot may be backed by a TimePicker, an SfaDateTimePicker or both, depending on which ids
 * the inflated layout holds, which is why every access to either picker is null-checked.
 */
public class MultipleTimePickerDialog extends DialogFragmentBase {

    /**
     * The four default-time keys are written only for non-null times, so an absent key means the
     * slot starts unchecked.
     */
    private static final String EXTRAS_DEFAULT_TIME_FROM_1 = "cz.solmetro.sfa.ui.dialogs.MultipleTimePickerDialog.DefaultTime.FROM.1";
    private static final String EXTRAS_DEFAULT_TIME_TO_1 = "cz.solmetro.sfa.ui.dialogs.MultipleTimePickerDialog.DefaultTime.TO.1";
    private static final String EXTRAS_DEFAULT_TIME_FROM_2 = "cz.solmetro.sfa.ui.dialogs.MultipleTimePickerDialog.DefaultTime.FROM.2";
    private static final String EXTRAS_DEFAULT_TIME_TO_2 = "cz.solmetro.sfa.ui.dialogs.MultipleTimePickerDialog.DefaultTime.TO.2";
    private static final String EXTRAS_OBJECT_IDENTIFICATION = "cz.solmetro.sfa.ui.dialogs.MultipleTimePickerDialog.ObjectIdentification";
    private static final String EXTRAS_TITLE = "cz.solmetro.sfa.ui.dialogs.MultipleTimePickerDialog.Title";
    private static final String EXTRAS_SUBTITLE = "cz.solmetro.sfa.ui.dialogs.MultipleTimePickerDialog.Subtitle";

    private SfaDateTimePicker dtpFrom1;
    private TimePicker tpFrom1;
    private CheckBox chkFrom1;
    private EditText lblFrom1Input;
    private SfaDateTimePicker dtpTo1;
    private TimePicker tpTo1;
    private CheckBox chkTo1;
    private EditText lblTo1Input;
    private SfaDateTimePicker dtpFrom2;
    private TimePicker tpFrom2;
    private CheckBox chkFrom2;
    private EditText lblFrom2Input;
    private SfaDateTimePicker dtpTo2;
    private TimePicker tpTo2;
    private CheckBox chkTo2;
    private EditText lblTo2Input;
    private TextView lblError;
    private GroupLayout pnlMultipleDialog;
    private TextView lblFrom1;
    private TextView lblTo1;
    private TextView lblFrom2;
    private TextView lblTo2;
    private TextView lblTitle;
    /**
     * Kept so the OnShowListener can fetch the positive button after the dialog has been created.
     */
    private AlertDialog _alertDialog;
    /**
     * Re-entrancy guard shared by the four checkbox listeners; while one listener is changing
     * other boxes, theirs only sync their enabled state and skip further linking.
     */
    private boolean _checkedChangeIsProcessing = false;
    /**
     * Taken from lblFrom1 while building the view, so validate can reset every label before
     * re-marking errors in red.
     */
    private ColorStateList _defaultTextColor;

    /**
     * Returns null when the slot is unchecked, and also when it is checked but the layout has
     * neither picker; the plain TimePicker wins when both exist. The other three getters follow
     * the same pattern.
     */
    public SfaTime getFrom1() {
        if (chkFrom1.isChecked()) {
            if (tpFrom1 != null) {
                return getTimePickerValue(tpFrom1);
            }
            if (dtpFrom1 != null) {
                return getTimePickerValue(dtpFrom1);
            }
        }
        return null;
    }

    public SfaTime getTo1() {
        if (chkTo1.isChecked()) {
            if (tpTo1 != null) {
                return getTimePickerValue(tpTo1);
            }
            if (dtpTo1 != null) {
                return getTimePickerValue(dtpTo1);
            }
        }
        return null;
    }

    public SfaTime getFrom2() {
        if (chkFrom2.isChecked()) {
            if (tpFrom2 != null) {
                return getTimePickerValue(tpFrom2);
            }
            if (dtpFrom2 != null) {
                return getTimePickerValue(dtpFrom2);
            }
        }
        return null;
    }

    public SfaTime getTo2() {
        if (chkTo2.isChecked()) {
            if (tpTo2 != null) {
                return getTimePickerValue(tpTo2);
            }
            if (dtpTo2 != null) {
                return getTimePickerValue(dtpTo2);
            }
        }
        return null;
    }

    private SfaTime getTimePickerValue(TimePicker timePicker) {
        // Builds the value from the picker's current hour and minute; the picker is set to 24-hour
        // view in initTimePicker.
        return new SfaTime(timePicker.getCurrentHour(), timePicker.getCurrentMinute());
    }

    private SfaTime getTimePickerValue(SfaDateTimePicker timePicker) {
        return timePicker.getSelectedTime();
    }

    /**
     * A non-null caller must implement Listener or a ClassCastException is thrown at once instead
     * of on the first click. With a null caller no target is set, and getTarget falls back to the
     * activity.
     */
    public static MultipleTimePickerDialog newInstance(Fragment caller, ObjectIdentification oi, String title, String subtitle,
                                                       SfaTime from1, SfaTime to1, SfaTime from2, SfaTime to2) {
        ClassCastException exception;
        if (caller != null && !(caller instanceof MultipleTimePickerDialog.Listener)) {
            exception = new ClassCastException(Utils.getMustImplementMessage(caller, MultipleTimePickerDialog.Listener.class));
            throw exception;
        }
        Bundle arguments = new Bundle();
        // Title, subtitle and identification are always stored, even when null; they are read back
        // in onCreateDialog.
        arguments.putParcelable(EXTRAS_OBJECT_IDENTIFICATION, oi);
        arguments.putString(EXTRAS_TITLE, title);
        arguments.putString(EXTRAS_SUBTITLE, subtitle);
        if (from1 != null) {
            arguments.putParcelable(EXTRAS_DEFAULT_TIME_FROM_1, from1);
        }
        if (to1 != null) {
            arguments.putParcelable(EXTRAS_DEFAULT_TIME_TO_1, to1);
        }
        if (from2 != null) {
            arguments.putParcelable(EXTRAS_DEFAULT_TIME_FROM_2, from2);
        }
        if (to2 != null) {
            arguments.putParcelable(EXTRAS_DEFAULT_TIME_TO_2, to2);
        }
        MultipleTimePickerDialog dialogFragment = new MultipleTimePickerDialog();
        dialogFragment.setArguments(arguments);
        // The target fragment is how getTarget later finds the listener, since a fragment built
        // this way has no constructor arguments.
        dialogFragment.setTargetFragment(caller, 0);
        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        View view = inflater.inflate(R.layout.multiple_dialog_fragment_dialog, null);
        Bundle arguments = getArguments();
        // Final so the positive-button handler can pass the same identification back to the
        // listener.
        final ObjectIdentification oi = arguments.getParcelable(EXTRAS_OBJECT_IDENTIFICATION);
        lblTitle = (TextView) view.findViewById(R.id.lblTitle);
        lblTitle.setText(arguments.getString(EXTRAS_TITLE));
        this.lblError = (TextView) view.findViewById(R.id.lblError);
        this.pnlMultipleDialog = (GroupLayout) view.findViewById(R.id.pnlMultipleDialog);
        this.pnlMultipleDialog.setLabel(arguments.getString(EXTRAS_SUBTITLE));
        this.lblFrom1 = (TextView) view.findViewById(R.id.lblFrom1);
        tpFrom1 = (TimePicker) view.findViewById(R.id.tpFrom1);
        dtpFrom1 = (SfaDateTimePicker) view.findViewById(R.id.dtpFrom1);
        lblFrom1.setText(view.getContext().getString(R.string.from));
        chkFrom1 = (CheckBox) view.findViewById(R.id.chkFrom1);
        lblFrom1Input = (EditText) view.findViewById(R.id.lblFrom1Input);
        // Caps each typed entry at four characters; what the shared SimpleTimeDialog watcher does
        // with the text and the bound picker is defined there.
        lblFrom1Input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        lblFrom1Input.addTextChangedListener(new SimpleTimeDialog.TimeDialogInputTextWatcher(tpFrom1));
        // Read after lblFrom1 is found and before any label is recoloured, so it holds the
        // layout's own colour.
        _defaultTextColor = lblFrom1.getTextColors();
        lblTo1 = (TextView) view.findViewById(R.id.lblTo1);
        tpTo1 = (TimePicker) view.findViewById(R.id.tpTo1);
        dtpTo1 = (SfaDateTimePicker) view.findViewById(R.id.dtpTo1);
        lblTo1.setText(view.getContext().getString(R.string.pause_from_abbrev));
        chkTo1 = (CheckBox) view.findViewById(R.id.chkTo1);
        lblTo1Input = (EditText) view.findViewById(R.id.lblTo1Input);
        lblTo1Input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        lblTo1Input.addTextChangedListener(new SimpleTimeDialog.TimeDialogInputTextWatcher(tpTo1));
        lblFrom2 = (TextView) view.findViewById(R.id.lblFrom2);
        tpFrom2 = (TimePicker) view.findViewById(R.id.tpFrom2);
        dtpFrom2 = (SfaDateTimePicker) view.findViewById(R.id.dtpFrom2);
        lblFrom2.setText(view.getContext().getString(R.string.pause_to_abbrev));
        chkFrom2 = (CheckBox) view.findViewById(R.id.chkFrom2);
        lblFrom2Input = (EditText) view.findViewById(R.id.lblFrom2Input);
        lblFrom2Input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        lblFrom2Input.addTextChangedListener(new SimpleTimeDialog.TimeDialogInputTextWatcher(tpFrom2));
        lblTo2 = (TextView) view.findViewById(R.id.lblTo2);
        tpTo2 = (TimePicker) view.findViewById(R.id.tpTo2);
        dtpTo2 = (SfaDateTimePicker) view.findViewById(R.id.dtpTo2);
        lblTo2.setText(view.getContext().getString(R.string.to));
        chkTo2 = (CheckBox) view.findViewById(R.id.chkTo2);
        lblTo2Input = (EditText) view.findViewById(R.id.lblTo2Input);
        lblTo2Input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        lblTo2Input.addTextChangedListener(new SimpleTimeDialog.TimeDialogInputTextWatcher(tpTo2));
        // Linking rules: From1 and To2 mirror each other. Checking To1 or From2 checks all four
        // boxes, and unchecking either one unchecks only the other pause box. setChecked runs a
        // box's listener at once when its state changes, so without the guard flag, From1 setting
        // To2 would call back into To2's listener, which would set From1 again.
        chkFrom1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The enabling runs before the guard check so that boxes changed by another
                // listener still enable or disable their own inputs.
                if (tpFrom1 != null) {
                    tpFrom1.setEnabled(b);
                }
                if (dtpFrom1 != null) {
                    dtpFrom1.setEnabled(b);
                }
                lblFrom1Input.setEnabled(b);
                if (_checkedChangeIsProcessing) {
                    return;
                }
                _checkedChangeIsProcessing = true;
                chkTo2.setChecked(b);
                _checkedChangeIsProcessing = false;
            }
        });
        // Clicking a label toggles its checkbox, and that runs the same listener as a direct tap.
        lblFrom1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chkFrom1.setChecked(!chkFrom1.isChecked());
            }
        });
        chkTo1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (tpTo1 != null) {
                    tpTo1.setEnabled(b);
                }
                if (dtpTo1 != null) {
                    dtpTo1.setEnabled(b);
                }
                lblTo1Input.setEnabled(b);
                if (_checkedChangeIsProcessing) {
                    return;
                }
                _checkedChangeIsProcessing = true;
                // Checking a pause slot also checks the day start and end. Unchecking it leaves
                // them alone, so the day can be kept without a pause.
                if (b) {
                    chkFrom1.setChecked(b);
                    chkTo2.setChecked(b);
                }
                // Runs in both directions, so the two pause slots are always on or off together
                // after a change here.
                chkFrom2.setChecked(b);
                _checkedChangeIsProcessing = false;
            }
        });
        lblTo1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chkTo1.setChecked(!chkTo1.isChecked());
            }
        });
        chkFrom2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (tpFrom2 != null) {
                    tpFrom2.setEnabled(b);
                }
                if (dtpFrom2 != null) {
                    dtpFrom2.setEnabled(b);
                }
                lblFrom2Input.setEnabled(b);
                if (_checkedChangeIsProcessing) {
                    return;
                }
                _checkedChangeIsProcessing = true;
                if (b) {
                    chkFrom1.setChecked(b);
                    chkTo2.setChecked(b);
                }
                chkTo1.setChecked(b);
                _checkedChangeIsProcessing = false;
            }
        });
        lblFrom2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chkFrom2.setChecked(!chkFrom2.isChecked());
            }
        });
        chkTo2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (tpTo2 != null) {
                    tpTo2.setEnabled(b);
                }
                if (dtpTo2 != null) {
                    dtpTo2.setEnabled(b);
                }
                lblTo2Input.setEnabled(b);
                if (_checkedChangeIsProcessing) {
                    return;
                }
                _checkedChangeIsProcessing = true;
                chkFrom1.setChecked(b);
                _checkedChangeIsProcessing = false;
            }
        });
        lblTo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chkTo2.setChecked(!chkTo2.isChecked());
            }
        });
        dialogBuilder.setView(view);
        // A null listener here still gives a button that would dismiss by default; the real
        // handler is attached in onShow, after the button exists.
        dialogBuilder.setPositiveButton(getString(R.string.apply), null);
        // Cancel only closes the dialog; no Listener method is called from this code.
        dialogBuilder.setNegativeButton(R.string.cancel, null);
        // Called after all checkbox listeners are attached, so each setChecked in initTimePicker
        // that changes a box also runs its linking. For example, with only from1 given, and chkTo2
        // starting unchecked, the From1 call checks chkTo2 through the link. The later To2 call
        // then unchecks it again, and that in turn unchecks chkFrom1.
        initControls(arguments);
        _alertDialog = dialogBuilder.create();
        _alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Replaces the default handler so the dialog stays open when validation fails
                Button positiveButton = _alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (validate()) {
                            // The listener is told before dismiss, while the getters can still
                            // read the checked pickers.
                            getTarget().onPositiveClick(MultipleTimePickerDialog.this, oi);
                            dismiss();
                        }
                    }
                });
            }
        });
        return _alertDialog;
    }

    /**
     * Enabled state is set directly as well, because setChecked fires no listener when the box
     * already had that state.
     */
    private void initTimePicker(SfaDateTimePicker dtp, TimePicker tp, CheckBox chk, EditText lbl, SfaTime defaultValue) {
        if (tp != null) {
            tp.setIs24HourView(true);
        }
        chk.setChecked(defaultValue != null);
        if (tp != null) {
            tp.setEnabled(defaultValue != null);
        }
        if (dtp != null) {
            dtp.setEnabled(defaultValue != null);
        }
        lbl.setEnabled(defaultValue != null);
        // An unset slot still gets 00:00 in its pickers, so checking it later starts from midnight
        // instead of whatever the layout held.
        if (defaultValue == null) {
            defaultValue = new SfaTime(0, 0);
        }
        if (tp != null) {
            tp.setCurrentHour(defaultValue.getHours());
            tp.setCurrentMinute(defaultValue.getMinutes());
        }
        if (dtp != null) {
            dtp.setSelectedTime(defaultValue);
        }
    }

    /**
     * Called in the fixed order From1, To1, From2, To2; because of the checkbox linking, a later
     * call can change a box an earlier call set.
     */
    protected void initControls(Bundle arguments) {
        initTimePicker(dtpFrom1, tpFrom1, chkFrom1, lblFrom1Input, getTimeFromArgs(arguments, EXTRAS_DEFAULT_TIME_FROM_1));
        initTimePicker(dtpTo1, tpTo1, chkTo1, lblTo1Input, getTimeFromArgs(arguments, EXTRAS_DEFAULT_TIME_TO_1));
        initTimePicker(dtpFrom2, tpFrom2, chkFrom2, lblFrom2Input, getTimeFromArgs(arguments, EXTRAS_DEFAULT_TIME_FROM_2));
        initTimePicker(dtpTo2, tpTo2, chkTo2, lblTo2Input, getTimeFromArgs(arguments, EXTRAS_DEFAULT_TIME_TO_2));
    }

    /**
     * Returns null for a missing key, which initTimePicker treats as an unchecked slot.
     */
    private SfaTime getTimeFromArgs(Bundle arguments, String key) {
        return arguments.containsKey(key)
                ? (SfaTime) arguments.getParcelable(key)
                : null;
    }

    /**
     * Runs on every resume: the dialog window is widened to the full width of the activity's
     * visible display frame, and its height wraps the content.
     */
    @Override
    public void onResume() {
        Rect displayRectangle = new Rect();
        Window window = getActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        Window dialogWindow = getDialog().getWindow();
        int screenWidth = displayRectangle.width();

        dialogWindow.setLayout(screenWidth, height);

        super.onResume();
    }

    /**
     * Returns true with nothing checked, since an empty entry is accepted. Otherwise it collects
     * every message that applies before deciding, so several errors can show at once and each
     * offending label is turned red.
     */
    private boolean validate() {
        lblError.setVisibility(View.GONE);
        boolean hasError = false;
        ResultCollection result = new ResultCollection();

        SfaTime from1 = getFrom1();
        SfaTime to1 = getTo1();
        SfaTime from2 = getFrom2();
        SfaTime to2 = getTo2();

        // Resets the labels first so red marks from an earlier failed attempt don't linger on
        // fields that are now valid.
        lblFrom1.setTextColor(_defaultTextColor);
        lblTo1.setTextColor(_defaultTextColor);
        lblFrom2.setTextColor(_defaultTextColor);
        lblTo2.setTextColor(_defaultTextColor);

        if (from1 == null && to1 == null && from2 == null && to2 == null) {
            return true;
        } else {
            // Each of these pair checks tests one slot being set without its partner: day start
            // with day end, and pause start with pause end.
            if (from1 != null
                    && to2 == null) {
                result.addError(getString(R.string.end_of_the_day_is_not_set));
                lblTo2.setTextColor(Color.RED);
            }
            if (from1 == null
                    && to2 != null) {
                result.addError(getString(R.string.start_of_the_day_is_not_set));
                lblFrom1.setTextColor(Color.RED);
            }
            if (to1 != null
                    && from2 == null) {
                result.addError(getString(R.string.end_of_the_pause_is_not_set));
                lblFrom2.setTextColor(Color.RED);
            }
            if (to1 == null
                    && from2 != null) {
                result.addError(getString(R.string.start_of_the_pause_is_not_set));
                lblTo1.setTextColor(Color.RED);
            }
            // A pause requires the whole day, so if either pause slot is set, a missing day start
            // or day end is reported as well.
            if ((to1 != null
                    || from2 != null)
                    && (from1 == null
                    || to2 == null)) {
                result.addError(getString(R.string.start_and_end_of_the_day_have_to_be_set));
                if (from1 == null) {
                    lblFrom1.setTextColor(Color.RED);
                }
                if (to2 == null) {
                    lblTo2.setTextColor(Color.RED);
                }
            }
            // The set times must not decrease in the order From1, To1, From2, To2, and equal
            // values pass because the test is strict. A failing time does not raise the minimum,
            // so the next one is compared with the last valid time. With toInt values 480, 420,
            // 720 and 960, To1 fails at 420 < 480, From2 is checked against 480 and passes, and
            // To2 passes against 720.
            int minTimeValue = 0;
            if (from1 != null) {
                minTimeValue = from1.toInt();
            }
            // Unset slots are skipped, so with no pause the day end is compared directly with the
            // day start.
            if (to1 != null) {
                if (to1.toInt() < minTimeValue) {
                    hasError = true;
                    lblTo1.setTextColor(Color.RED);
                } else {
                    minTimeValue = to1.toInt();
                }
            }
            if (from2 != null) {
                if (from2.toInt() < minTimeValue) {
                    hasError = true;
                    lblFrom2.setTextColor(Color.RED);
                } else {
                    minTimeValue = from2.toInt();
                }
            }
            if (to2 != null) {
                if (to2.toInt() < minTimeValue) {
                    hasError = true;
                    lblTo2.setTextColor(Color.RED);
                } else {
                    minTimeValue = to2.toInt();
                }
            }
            // The order failures share one message, however many labels turned red.
            if (hasError) {
                result.addError(getString(R.string.time_have_to_be_set_validly));
            }

            if (!result.isSuccess()) {
                // Every collected message appears on its own line in the error label, and the
                // dialog stays open.
                lblError.setText(result.getDescriptions("\n"));
                lblError.setVisibility(View.VISIBLE);
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Casts the target fragment, or the activity when there is none, to Listener. An activity that
     * doesn't implement it throws ClassCastException here, on the first positive click.
     */
    private Listener getTarget() {
        return (getTargetFragment() == null) ? (MultipleTimePickerDialog.Listener) getActivity() : (MultipleTimePickerDialog.Listener) getTargetFragment();
    }

    /**
     * Receives the dialog itself, so the implementer can read the four times through its getters,
     * together with the identification passed to newInstance.
     */
    public interface Listener {
        void onPositiveClick(MultipleTimePickerDialog dialog, ObjectIdentification oi);

        void onNegativeClick(MultipleTimePickerDialog dialog, ObjectIdentification oi);
    }

}
