/*
 * Shows a dialog for entering a decimal number, checks it against optional lower and upper bounds,
 * and hands the result to a listener. newInstance stores every setting in the fragment arguments.
 * onCreateDialog reads them back into the views and fields, and the handler installed in onShow
 * validates the text each time Apply is pressed. setMinMaxError builds the out-of-range message
 * from whichever bounds are present. getTarget sends results to the target fragment when one is
 * set, and to the hosting activity otherwise.
 */
package cz.solmetro.sfa.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;

import java.util.UUID;

public class NumberDecimalPickerFragment extends DialogFragmentBase implements OnShowListener {

    /**
     * Argument keys. For number, minimum, maximum and position, the key is written only when the
     * value is non-null, so containsKey tells whether that value was supplied.
     */
    private static final String EXTRAS_ID = "cz.solmetro.sfa.ui.dialogs.NumberDecimalPickerFragment.Id";
    private static final String EXTRAS_POSITION = "cz.solmetro.sfa.ui.dialogs.NumberDecimalPickerFragment.Position";
    private static final String EXTRAS_TITLE = "cz.solmetro.sfa.ui.dialogs.NumberPiNumberDecimalPickerFragmentckerFragment.Title";
    private static final String EXTRAS_LABEL = "cz.solmetro.sfa.ui.dialogs.NumberDecimalPickerFragment.Label";
    private static final String EXTRAS_NUMBER = "cz.solmetro.sfa.ui.dialogs.NumberDecimalPickerFragment.Number";
    private static final String EXTRAS_MIN_VALUE = "cz.solmetro.sfa.ui.dialogs.NumberDecimalPickerFragment.MinValue";
    private static final String EXTRAS_MAX_VALUE = "cz.solmetro.sfa.ui.dialogs.NumberDecimalPickerFragment.MaxValue";

    /**
     * Rejects a non-null target fragment that does not implement Listener before anything is
     * built. A null target is accepted, and getTarget then casts the activity instead.
     */
    public static NumberDecimalPickerFragment newInstance(Fragment targetFragment, UUID id, Integer position, String title, String label, SfaDecimal number, SfaDecimal minValue, SfaDecimal maxValue){
        if(targetFragment != null && !(targetFragment instanceof Listener))
            throw new ClassCastException(Utils.getMustImplementMessage(targetFragment, Listener.class));

        Bundle args = new Bundle();
        args.putSerializable(EXTRAS_ID, id);
        // Bundle.putInt cannot hold null, so an absent key stands for a null position and
        // updadeData maps it back.
        if(position != null)
            args.putInt(EXTRAS_POSITION, position);
        args.putString(EXTRAS_TITLE, title);
        args.putString(EXTRAS_LABEL, label);
        if(number != null)
            args.putSerializable(EXTRAS_NUMBER, number);
        if(minValue != null)
            args.putSerializable(EXTRAS_MIN_VALUE, minValue);
        if(maxValue != null)
            args.putSerializable(EXTRAS_MAX_VALUE, maxValue);

        NumberDecimalPickerFragment fragment = new NumberDecimalPickerFragment();
        fragment.setArguments(args);
        // With a null target, getTargetFragment returns null later and callbacks go to the
        // activity.
        fragment.setTargetFragment(targetFragment, 0);
        return fragment;
    }

    /**
     * Same as the full factory but with no bounds, so any parseable decimal is accepted.
     */
    public static NumberDecimalPickerFragment newInstance(Fragment targetFragment, UUID id, Integer position, String title, String label, SfaDecimal number){
        return newInstance(targetFragment, id, position, title, label, number, null, null);
    }

    /**
     * These views and the id and position fields are filled in onCreateDialog and used by the
     * click handlers. The id and position are passed back unchanged in both callbacks.
     */
    private TextView titleView;
    private TextView label;
    private EditText number;
    private UUID id;
    private Integer position;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Views must be looked up before updadeData writes the arguments into them.
        View v = createView();
        findViews(v);
        updadeData(v);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(v);
        // A null listener here only creates the button. onShow replaces its click handling once
        // the button exists.
        builder.setPositiveButton(getString(R.string.apply), null);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel reports only the id and position. The AlertDialog closes itself after
                // this button's listener runs.
                getTarget().onNegativeClick(NumberDecimalPickerFragment.this, id, position);
            }
        });


        number.requestFocus();
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(this);
        // Asks for the soft keyboard to be shown as soon as the dialog window appears.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return dialog;
    }

    @Override
    public void onShow(final DialogInterface dialog) {
        // Own click handler keeps the dialog open while the input is invalid
        final Button positive = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed and a decimal comma becomes a dot, so " 1,25 " is parsed as
                // "1.25".
                String text = number.getText().toString().trim().replace(',', '.');
                SfaDecimal quantity = SfaDecimal.ZERO;
                if(text.length() > 0){
                    try{
                        quantity = new SfaDecimal(text);
                    }catch(NumberFormatException x){
                        number.setError(getString(R.string.number_format_error));
                        return;
                    }

                    // A value equal to a bound passes. With a minimum of 1, the input 0.5 fails
                    // because 1 moreThan 0.5, while 1 itself passes.
                    if(getArguments().containsKey(EXTRAS_MIN_VALUE) && ((SfaDecimal) getArguments().getSerializable(EXTRAS_MIN_VALUE)).moreThan(quantity)){
                        setMinMaxError();
                        return;
                    }
                    if(getArguments().containsKey(EXTRAS_MAX_VALUE) && ((SfaDecimal) getArguments().getSerializable(EXTRAS_MAX_VALUE)).lessThan(quantity)){
                        setMinMaxError();
                        return;
                    }

                    // Only a value that passed every check reaches the listener. The dialog is
                    // dismissed by hand because this handler replaced the automatic dismissal.
                    getTarget().onPositiveClick(NumberDecimalPickerFragment.this, id, position, quantity);
                    dialog.dismiss();
                }else
                    Toast.makeText(getActivity(), getString(R.string.required_value), Toast.LENGTH_LONG).show();
            }
        });
    }

    private View createView(){
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.number_decimal_picker_dialog, null);
    }

    private void findViews(View view){
        titleView = view.findViewById(R.id.title);
        label = view.findViewById(R.id.label);
        number = view.findViewById(R.id.number);
    }

    private void updadeData(View v){
        this.id = (UUID) getArguments().getSerializable(EXTRAS_ID);
        // Restores null when no position key was stored.
        this.position = getArguments().containsKey(EXTRAS_POSITION) ? getArguments().getInt(EXTRAS_POSITION) : null;

        String title = getArguments().getString(EXTRAS_TITLE);
        String labelStr = getArguments().getString(EXTRAS_LABEL);
        // Stays null when no initial number was given, which leaves the field empty.
        SfaDecimal numberVal = getArguments().containsKey(EXTRAS_NUMBER) ? (SfaDecimal)getArguments().getSerializable(EXTRAS_NUMBER) : null;

        titleView.setText(title);
        // A missing label hides its view completely instead of showing empty text.
        if(labelStr == null)
            label.setVisibility(View.GONE);
        else
            label.setText(labelStr);

        number.setText(numberVal != null ? String.valueOf(numberVal) : "");
    }

    public interface Listener{
        void onPositiveClick(NumberDecimalPickerFragment caller, UUID id, Integer position, SfaDecimal quantity);
        void onNegativeClick(NumberDecimalPickerFragment caller, UUID id, Integer position);
    }

    private Listener getTarget(){
        return getTargetFragment() == null ? (Listener)getActivity() : (Listener)getTargetFragment();
    }

    /**
     * Picks the message from the bounds that are present, each formatted with 4 decimal places.
     * With both bounds it shows the combined range and returns. With only one bound, only that
     * bound's branch runs.
     */
    private void setMinMaxError(){
        if(getArguments().containsKey(EXTRAS_MIN_VALUE) && getArguments().containsKey(EXTRAS_MAX_VALUE)){
            SfaDecimal minValue = (SfaDecimal) getArguments().getSerializable(EXTRAS_MIN_VALUE);
            SfaDecimal maxValue = (SfaDecimal) getArguments().getSerializable(EXTRAS_MAX_VALUE);
            number.setError(getString(R.string.number_range_error, TextUtils.formatDecimal(minValue, 4), TextUtils.formatDecimal(maxValue, 4)));
            return;
        }else if(getArguments().containsKey(EXTRAS_MIN_VALUE)){
            SfaDecimal minValue = (SfaDecimal) getArguments().getSerializable(EXTRAS_MIN_VALUE);
            number.setError(getString(R.string.number_range_minimum_error, TextUtils.formatDecimal(minValue, 4)));
        }
        if(getArguments().containsKey(EXTRAS_MAX_VALUE)){
            SfaDecimal maxValue = (SfaDecimal) getArguments().getSerializable(EXTRAS_MAX_VALUE);
            number.setError(getString(R.string.number_range_maximum_error, TextUtils.formatDecimal(maxValue, 4)));
        }
    }
}
