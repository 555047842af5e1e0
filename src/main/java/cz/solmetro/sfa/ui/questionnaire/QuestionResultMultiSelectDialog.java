/*
 * Shows a question's text and its possible values as a multi-choice list. On Apply, it reports the
 * checked value strings and the caller's position to a Listener. Initial checks come from the
 * result's selected positions in the arguments, or from saved state after recreation. They are
 * held in _selectedPositions until onResume applies them to the ListView, and onSaveInstanceState
 * reads the current checks back from that ListView. The listener is the target fragment if one is
 * set, else the hosting activity.
 */
package cz.solmetro.sfa.ui.questionnaire;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.QuestionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog pro výběr více hodnot z @{link QuestionResult#getValues()}.
 * Hodnoty jsou odeslány zpět procesu Activity, Fragmentu přes @{link QuestionResultMultiSelectDialog.Listener#onPositiveClick(QuestionResultMultiSelectDialog, int, List)}.
 * Typické použití @{link DialogFragment#setTargetFragment(Fragment, int)} selectItemDialogFragment.setTargetFragment(thisFragment, 0);
 * Cílový Fragment nebo Activity musí implementovat @{link QuestionResultMultiSelectDialog.Listener}
 */
public class QuestionResultMultiSelectDialog extends DialogFragmentBase implements DialogInterface.OnClickListener {
    /**
     * These are the Bundle keys written in newInstance and read back in onCreateDialog, onClick
     * and getValuesAdapter.
     */
    private static final String EXTRAS_POSITION = "cz.solmetro.sfa.ui.questionnaire.QuestionResultMultiSelectDialog.Position";
    private static final String EXTRAS_QUESTION_TEXT = "cz.solmetro.sfa4pap.ui.questionnaire.QuestionResultMultiSelectDialog.QuestionText";
    private static final String EXTRAS_QUESTION_VALUES = "cz.solmetro.sfa4pap.ui.questionnaire.QuestionResultMultiSelectDialog.QuestionValues";
    private static final String EXTRAS_SELECTED_VALUES = "cz.solmetro.sfa4pap.ui.questionnaire.QuestionResultMultiSelectDialog.SelectedValues";

    private static final String SAVED_INSTANCE_SELECTED_POSITIONS = "cz.solmetro.sfa.ui.questionnaire.QuestionResultMultiSelectDialog.SelectedPositions";

    /**
     * Holds the positions to check once the list is shown. It is set in onCreateDialog and cleared
     * in onResume after use, so later resumes keep whatever the user has checked since.
     */
    private ArrayList<Integer> _selectedPositions;

    /**
     * Factory metoda, sestaví dialog a naplní argumenty
     *
     * @param target        Fragment nebo Activity, kterému je logika z dialogu vrácena.
     *                      Target musí implementovat @{link QuestionResultMultiSelectDialog.Listener}
     * @param position      Pozice na které byl dialog vyvolán, např vybraná otázka nebo prvek listu. Je vrácen target méhu při potvrzení @{link #Listener.onPositiveClick)}
     * @param questionValue Hodnota na které byl dialog vyvolán
     * @return Vrací instanci @{link QuestionResultMultiSelectDialog}
     */
    public static QuestionResultMultiSelectDialog newInstance(Fragment target, int position, QuestionResult questionValue) {
        // A null target is allowed, and getTarget then falls back to the hosting activity.
        if (target != null && !(target instanceof Listener)) {
            throw new ClassCastException(Utils.getMustImplementMessage(target, Listener.class));
        }

        Bundle args = new Bundle();
        args.putInt(EXTRAS_POSITION, position);
        args.putString(EXTRAS_QUESTION_TEXT, questionValue.getQuestion().getQuestionText());
        args.putStringArray(EXTRAS_QUESTION_VALUES, questionValue.getQuestion().getValues());
        // Stored as row indexes: onResume checks row i exactly when this list contains i.
        args.putIntegerArrayList(EXTRAS_SELECTED_VALUES, questionValue.getSelectedPositions());

        QuestionResultMultiSelectDialog fragment = new QuestionResultMultiSelectDialog();
        fragment.setArguments(args);
        fragment.setTargetFragment(target, 0);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // On recreation the saved positions win over the arguments, so checks changed before the
        // dialog was recreated are kept.
        _selectedPositions = (savedInstanceState == null)
            ? this.getArguments().getIntegerArrayList(EXTRAS_SELECTED_VALUES)
            : savedInstanceState.getIntegerArrayList(SAVED_INSTANCE_SELECTED_POSITIONS);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        TextView textView = new TextView(getActivity());
        textView.setTextAppearance(getActivity(), android.R.attr.textAppearanceLarge);
        textView.setTextSize(20);
        textView.setPadding(8, 8, 8, 8);
        textView.setMaxLines(10);
        textView.setTextColor(getResources().getColor(android.R.color.holo_blue_light));

        textView.setText(getArguments().getString(EXTRAS_QUESTION_TEXT));
        builder.setCustomTitle(textView);
        // With no item click listener, tapping a row only toggles its check in multi-choice mode,
        // and nothing is reported until Apply.
        builder.setAdapter(getValuesAdapter(), null);

        builder.setPositiveButton(R.string.apply, this);
        builder.setNegativeButton(R.string.cancel, null);

        final AlertDialog alertDialog = builder.create();

        ListView listView = alertDialog.getListView();
        // Checks are not applied here but in onResume, after the dialog has been shown.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);


        return alertDialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        ArrayList<Integer> checkedPositions = new ArrayList<Integer>();

        // The sparse array can hold false entries for rows that were unchecked, so only keys with
        // a true value are saved. For example, {0:true, 2:false, 3:true} saves [0, 3].
        SparseBooleanArray checkedItems = ((AlertDialog) getDialog()).getListView().getCheckedItemPositions();

        for (int i = 0; i < checkedItems.size(); i++) {
            if (checkedItems.valueAt(i)) {
                checkedPositions.add(checkedItems.keyAt(i));
            }
        }

        outState.putIntegerArrayList(SAVED_INSTANCE_SELECTED_POSITIONS, checkedPositions);
    }

    @Override
    public void onResume() {
        super.onResume();

        ListView listView = ((AlertDialog) getDialog()).getListView();

        // Every row is set explicitly, so rows missing from the list are cleared. For example,
        // with positions [1] and three values, row 1 ends checked and rows 0 and 2 unchecked.
        if (_selectedPositions != null) {
            for (int i = 0; i < listView.getAdapter().getCount(); i++) {
                listView.setItemChecked(i, _selectedPositions.contains(i));
            }
            _selectedPositions = null;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        List<String> selectedValues = new ArrayList<>();
        AlertDialog alertDialog = (AlertDialog) dialog;
        ListView listView = alertDialog.getListView();

        SparseBooleanArray checked = listView.getCheckedItemPositions();

        // Checked keys are turned back into the value strings of those rows, in ascending key
        // order.
        for (int i = 0; i < checked.size(); i++) {
            if (checked.valueAt(i)) {
                selectedValues.add((String) listView.getAdapter().getItem(checked.keyAt(i)));
            }
        }

        // The position given to newInstance is returned unchanged, so the listener can tell which
        // question the values belong to.
        getTarget().onPositiveClick(this, getArguments().getInt(EXTRAS_POSITION), selectedValues);
    }

    private ListAdapter getValuesAdapter() {
        String[] questionValues = getArguments().getStringArray(EXTRAS_QUESTION_VALUES);
        return new ArrayAdapter<>(getActivity(), R.layout.custom_list_item_multiple_choice, android.R.id.text1, questionValues);
    }

    private Listener getTarget() {
        // A target fragment, when present, was checked against Listener in newInstance. Otherwise
        // the hosting activity must implement Listener.
        return (getTargetFragment() == null) ? (Listener) getActivity() : (Listener) getTargetFragment();
    }

    /**
     * Receives the dialog, the original position and the checked values in row order. It is called
     * only from the positive button.
     */
    public interface Listener {
        void onPositiveClick(QuestionResultMultiSelectDialog dialog, int position, List<String> selectedValues);
    }
}
