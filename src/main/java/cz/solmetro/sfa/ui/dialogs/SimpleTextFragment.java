/*
 * Asks for a single text value in a dialog with a title, an optional label and a prefilled field.
 * newInstance writes every option into the arguments and sets the target fragment, rejecting a
 * target that does not implement Listener. onCreateDialog inflates the layout, then runs findViews
 * before updadeData, because updadeData writes into the views that findViews looks up. Results go
 * to the target fragment or, when there is none, to the hosting activity. The positive handler is
 * installed in onShow, so a required but blank value keeps the dialog open.
 */
package cz.solmetro.sfa.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.utils.ObjectIdentification;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;

@Deprecated
public class SimpleTextFragment extends DialogFragmentBase implements DialogInterface.OnShowListener {
    private static final String EXTRAS_IDENTIFICATION = "cz.solmetro.sfa.ui.dialogs.SimpleTextFragment.Identification";
    private static final String EXTRAS_TITLE = "cz.solmetro.sfa.ui.dialogs.SimpleTextFragment.Title";
    private static final String EXTRAS_LABEL = "cz.solmetro.sfa.ui.dialogs.SimpleTextFragment.Label";
    private static final String EXTRAS_MULTILINE = "cz.solmetro.sfa.ui.dialogs.SimpleTextFragment.Multiline";
    private static final String EXTRAS_REQUIRED = "cz.solmetro.sfa.ui.dialogs.SimpleTextFragment.Required";
    private static final String EXTRAS_MAX_LENGTH = "cz.solmetro.sfa.ui.dialogs.SimpleTextFragment.MaxLength";
    private static final String EXTRAS_TEXT = "cz.solmetro.sfa.ui.dialogs.SimpleTextFragment.Text";

    /**
     * Overload with no maximum length, so no length filter is installed.
     */
    public static SimpleTextFragment newInstance(Fragment target, ObjectIdentification identification, String title, String label, boolean multiline, boolean required, String text) {
        return newInstance(target, identification, title, label, multiline, required, null, text);
    }

    public static SimpleTextFragment newInstance(Fragment target, ObjectIdentification identification, String title, String label, boolean multiline, boolean required, Integer maxLength, String text) {
        // Fails at creation rather than at the first click when a target cannot receive callbacks;
        // a null target is allowed, and callbacks then go to the activity.
        if ((target != null) && !(target instanceof Listener)) {
            throw new ClassCastException(Utils.getMustImplementMessage(target, Listener.class));
        }
        Bundle args = new Bundle();
        args.putParcelable(EXTRAS_IDENTIFICATION, identification);
        args.putString(EXTRAS_TITLE, title);
        args.putString(EXTRAS_LABEL, label);
        args.putBoolean(EXTRAS_MULTILINE, multiline);
        args.putBoolean(EXTRAS_REQUIRED, required);
        // The key is written only for a non-null limit; updadeData uses containsKey to decide on a
        // filter, so a missing key means no limit.
        if (maxLength != null) {
            args.putInt(EXTRAS_MAX_LENGTH, maxLength);
        }
        args.putString(EXTRAS_TEXT, text);

        SimpleTextFragment ret = new SimpleTextFragment();
        ret.setArguments(args);
        // getTarget reads this target when it dispatches callbacks.
        ret.setTargetFragment(target, 0);
        return ret;
    }

    /**
     * Read from the arguments in updadeData and handed back unchanged in both callbacks; it is
     * null when none was given.
     */
    private ObjectIdentification _identification;

    private TextView titleView;
    private TextView label;
    private EditText text;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = createView();
        findViews(view);
        updadeData(view);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        // A null listener keeps the default auto-dismiss away from this button; onShow attaches
        // the real handler.
        builder.setPositiveButton(getString(R.string.apply), null);
        // This builder listener goes through the default handling, so the dialog closes by itself
        // after onNegativeClick returns.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getTarget().onNegativeClick(SimpleTextFragment.this, _identification);
            }
        });

        AlertDialog ret = builder.create();
        ret.setOnShowListener(this);
        return ret;
    }

    @Override
    public void onShow(final DialogInterface dialog) {
        Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = text.getText().toString();
                // Whitespace-only input counts as empty: "   " trims to length 0 and shows the
                // error. The untrimmed s is what gets delivered.
                if (getArguments().getBoolean(EXTRAS_REQUIRED, false) && s.trim().length() == 0) {
                    text.setError(getString(R.string.required_value));
                    return;
                }
                getTarget().onPositiveClick(SimpleTextFragment.this, _identification, s);

                dialog.dismiss();
            }
        });
    }

    private View createView() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.simple_string_dialog, null);
    }

    private void findViews(View view) {
        titleView = (TextView) view.findViewById(R.id.title);

        label = (TextView) view.findViewById(R.id.label);
        text = (EditText) view.findViewById(R.id.text);
    }

    private void updadeData(View view) {
        _identification = getArguments().getParcelable(EXTRAS_IDENTIFICATION);
        String title = getArguments().getString(EXTRAS_TITLE);
        String label = getArguments().getString(EXTRAS_LABEL);
        String text = getArguments().getString(EXTRAS_TEXT);

        titleView.setText(title);
        // A null label hides its view so no empty row is left.
        if (label == null) {
            this.label.setVisibility(View.GONE);
        } else {
            this.label.setText(label);
        }
        this.text.setText(text == null ? "" : text);

        // Multiline mode switches the field to multi-line text and hides the label, even when one
        // was supplied.
        if (getArguments().getBoolean(EXTRAS_MULTILINE)) {
            this.text.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT);
            this.label.setVisibility(View.GONE);
        }
        if (getArguments().containsKey(EXTRAS_MAX_LENGTH)) {
            // The filter is installed after setText, so it limits later edits; for example, with
            // 20 typed or pasted input stops at 20 characters. The new filter array replaces any
            // filters the layout defined.
            this.text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getArguments().getInt(EXTRAS_MAX_LENGTH))});
        }
    }

    private Listener getTarget() {
        // Only a non-null target was checked in newInstance; when the activity is used and does
        // not implement Listener, this cast throws ClassCastException on the first button press.
        return (Listener) (getTargetFragment() == null ? getActivity() : getTargetFragment());
    }

    public interface Listener {
        void onPositiveClick(SimpleTextFragment dialog, ObjectIdentification identification, String text);

        void onNegativeClick(SimpleTextFragment dialog, ObjectIdentification identification);
    }
}
