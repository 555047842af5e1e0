/*
 * Shows a dialog for entering a whole number in a NumberPicker, checks it against optional bounds,
 * and reports the result to a listener. newInstance packs the settings into the fragment
 * arguments. onCreateDialog restores them into the picker, and the Apply handler installed in
 * onShow parses and validates the typed text. Errors appear as toasts, so the dialog stays open
 * for correction. Results go to the target fragment when one is set, and to the activity
 * otherwise.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cz.solmetro.amber.ui.NumberPicker;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;

import java.util.UUID;

public class NumberPickerFragment extends DialogFragmentBase implements OnShowListener {

    /**
     * Keys for the fragment arguments. Position, number, minimum and maximum are written only when
     * non-null, so an absent key means the value was not supplied.
     */
    private static final String EXTRAS_ID = "cz.solmetro.sfa.ui.dialogs.NumberPickerFragment.Id";
    private static final String EXTRAS_POSITION = "cz.solmetro.sfa.ui.dialogs.NumberPickerFragment.Position";
    private static final String EXTRAS_TITLE = "cz.solmetro.sfa.ui.dialogs.NumberPickerFragment.Title";
    private static final String EXTRAS_LABEL = "cz.solmetro.sfa.ui.dialogs.NumberPickerFragment.Label";
    private static final String EXTRAS_NUMBER = "cz.solmetro.sfa.ui.dialogs.NumberPickerFragment.Number";
    private static final String EXTRAS_MIN_VALUE = "cz.solmetro.sfa.ui.dialogs.NumberPickerFragment.MinValue";
    private static final String EXTRAS_MAX_VALUE = "cz.solmetro.sfa.ui.dialogs.NumberPickerFragment.MaxValue";

    /**
     * Checks that a non-null target implements Listener before building the arguments. Integers go
     * in with putInt, which cannot hold null, hence the guards.
     */
    public static NumberPickerFragment newInstance(Fragment targetFragment, UUID id, Integer position, String title, String label, Integer number, Integer minValue, Integer maxValue){
        if(targetFragment != null && !(targetFragment instanceof Listener))
            throw new ClassCastException(Utils.getMustImplementMessage(targetFragment, Listener.class));

        Bundle args = new Bundle();
        args.putSerializable(EXTRAS_ID, id);
        if(position != null)
            args.putInt(EXTRAS_POSITION, position);
        args.putString(EXTRAS_TITLE, title);
        args.putString(EXTRAS_LABEL, label);
        if(number != null)
            args.putInt(EXTRAS_NUMBER, number);
        if(minValue != null)
            args.putInt(EXTRAS_MIN_VALUE, minValue);
        if(maxValue != null)
            args.putInt(EXTRAS_MAX_VALUE, maxValue);

        NumberPickerFragment fragment = new NumberPickerFragment();
        fragment.setArguments(args);
        // With no target fragment, getTarget falls back to casting the activity to Listener.
        fragment.setTargetFragment(targetFragment, 0);
        return fragment;
    }

    /**
     * Variant with no bounds. Validation then accepts any value that parses as an int.
     */
    public static NumberPickerFragment newInstance(Fragment targetFragment, UUID id, Integer position, String title, String label, Integer number){
        return newInstance(targetFragment, id, position, title, label, number, null, null);
    }

    private TextView titleView;
    private TextView labelView;
    private NumberPicker numberPicker;
    private UUID id;
    private Integer position;

    /**
     * Steps run in order: inflate the view, find its children, then fill them from the arguments.
     * updadeData needs the views already found.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View v = createView();
        findViews(v);
        updadeData(v);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(v);
        // The positive button gets its real handler in onShow, after the dialog has created it.
        builder.setPositiveButton(getString(R.string.apply), null);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Unlike the decimal dialog, these callbacks do not pass the calling fragment.
                getTarget().onNegativeClick(id, position);
            }
        });


        numberPicker.requestFocus();
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(this);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return dialog;
    }

    private View createView(){
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.number_picker_dialog, null);
    }

    private void findViews(View view){
        titleView = (TextView)view.findViewById(R.id.title);
        labelView = (TextView)view.findViewById(R.id.label);
        numberPicker = (NumberPicker)view.findViewById(R.id.number_picker);
    }

    private void updadeData(View v){
        this.id = (UUID) getArguments().getSerializable(EXTRAS_ID);
        this.position = getArguments().containsKey(EXTRAS_POSITION) ? getArguments().getInt(EXTRAS_POSITION) : null;

        String title = getArguments().getString(EXTRAS_TITLE);
        String label = getArguments().getString(EXTRAS_LABEL);
        // When a bound was not supplied, the picker falls back to 0 and 9999999, but the Apply
        // check in onShow ignores these defaults and only enforces bounds that were passed in.
        int minValue = getArguments().getInt(EXTRAS_MIN_VALUE, 0);
        int maxValue = getArguments().getInt(EXTRAS_MAX_VALUE, 9999999);
        // Null when no initial number was given.
        Integer number = getArguments().containsKey(EXTRAS_NUMBER) ? getArguments().getInt(EXTRAS_NUMBER) : null;

        titleView.setText(title);
        if(label == null)
            labelView.setVisibility(View.GONE);
        else
            labelView.setText(label);

        // setAllowNullValue is called before setCurrentValue, which may receive null.
        numberPicker.setRange(minValue, maxValue, false);
        numberPicker.setAllowNullValue(true);
        numberPicker.setCurrentValue(number);
    }

    public interface Listener{
        void onPositiveClick(UUID id, Integer position, Integer number);
        void onNegativeClick(UUID id, Integer position);
    }

    /**
     * Returns the target fragment as Listener when set, otherwise the hosting activity.
     */
    private Listener getTarget(){
        return getTargetFragment() == null ? (Listener)getActivity() : (Listener)getTargetFragment();
    }

    @Override
    public void onShow(final DialogInterface dialog) {
        // Own click handler keeps the dialog open while the input is invalid
        final Button positive = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation works on the raw typed text rather than on a value held by the
                // picker.
                String text = numberPicker.getInputText();
                int number;
                if(text.length() > 0){
                    try{
                        // Text outside the int range, such as "99999999999", also throws
                        // NumberFormatException and shows the format toast.
                        number = Integer.parseInt(text);
                    }catch(NumberFormatException x){
                        Toast.makeText(getActivity(), getString(R.string.number_format_error), Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Bounds are inclusive. With a maximum of 10, input 10 passes, while 12 fails
                    // the next check because 10 < 12, and setMinMaxError shows its toast.
                    if(getArguments().containsKey(EXTRAS_MIN_VALUE) && getArguments().getInt(EXTRAS_MIN_VALUE) > number){
                        setMinMaxError();
                        return;
                    }
                    if(getArguments().containsKey(EXTRAS_MAX_VALUE) && getArguments().getInt(EXTRAS_MAX_VALUE) < number){
                        setMinMaxError();
                        return;
                    }

                    // Reached only after parsing and both bound checks succeed. The dialog is
                    // dismissed by hand because this handler replaced the automatic dismissal.
                    getTarget().onPositiveClick(id, position, number);
                    dialog.dismiss();
                }else
                    Toast.makeText(getActivity(), getString(R.string.required_value), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Chooses the toast from the bounds present. With both bounds it shows the range and returns
     * early. With one bound, only the matching branch runs.
     */
    private void setMinMaxError(){
        if(getArguments().containsKey(EXTRAS_MIN_VALUE) && getArguments().containsKey(EXTRAS_MAX_VALUE)){
            int minValue = getArguments().getInt(EXTRAS_MIN_VALUE);
            int maxValue = getArguments().getInt(EXTRAS_MAX_VALUE);
            Toast.makeText(getActivity(), getString(R.string.number_range_error, TextUtils.formatInteger(minValue), TextUtils.formatInteger(maxValue)), Toast.LENGTH_LONG).show();
            return;
        }else if(getArguments().containsKey(EXTRAS_MIN_VALUE)){
            int minValue = getArguments().getInt(EXTRAS_MIN_VALUE);
            Toast.makeText(getActivity(), getString(R.string.number_range_minimum_error, TextUtils.formatInteger(minValue)), Toast.LENGTH_LONG).show();
        }
        if(getArguments().containsKey(EXTRAS_MAX_VALUE)){
            int maxValue = getArguments().getInt(EXTRAS_MAX_VALUE);
            Toast.makeText(getActivity(), getString(R.string.number_range_maximum_error, TextUtils.formatInteger(maxValue)), Toast.LENGTH_LONG).show();
        }
    }
}
