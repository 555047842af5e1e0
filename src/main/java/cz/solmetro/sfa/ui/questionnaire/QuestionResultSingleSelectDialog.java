package cz.solmetro.sfa.ui.questionnaire;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.QuestionResult;

/**
 * Dialog pro výběr jedné hodnoty z @{link QuestionResult#getValues()}.
 * Hodnota je odeslána zpět procesu Activity, Fragmentu přes @{link QuestionResultSingleSelectDialog.Listener#onItemClick(QuestionResultSingleSelectDialog, Integer, String)}.
 * Typické použití @{link DialogFragment#setTargetFragment(Fragment, int)} selectItemDialogFragment.setTargetFragment(thisFragment, 0);
 * Cílový Fragment nebo Activity musí implementovat @{link QuestionResultSingleSelectDialog.Listener}
 */
public class QuestionResultSingleSelectDialog extends DialogFragmentBase implements DialogInterface.OnClickListener {
    private static final String EXTRAS_POSITION = "cz.solmetro.sfa.ui.questionnaire.QuestionResultSingleSelectDialog.Position";
    private static final String EXTRAS_QUESTION_TEXT = "cz.solmetro.sfa.ui.questionnaire.QuestionResultSingleSelectDialog.QuestionText";
    private static final String EXTRAS_QUESTION_VALUES = "cz.solmetro.sfa.ui.questionnaire.QuestionResultSingleSelectDialog.QuestionValues";
    private static final String EXTRAS_SELECTED_VALUE = "cz.solmetro.sfa.ui.questionnaire.QuestionResultSingleSelectDialog.SelectedValue";


    /**
     * Factory metoda, sestaví dialog a naplní argumenty
     *
     * @param target        Fragment nebo Activity, kterému je logika z dialogu vrácena.
     *                      Target musí implementovat @{link QuestionResultSingleSelectDialog.Listener}
     * @param position      Pozice na které byl dialog vyvolán, např vybraná otázka nebo prvek listu. Je vrácen target méhu při potvrzení @{link #Listener.onItemClick)}
     * @param questionValue Hodnota na které byl dialog vyvolán
     * @return Vrací instanci @{link QuestionResultSingleSelectDialog}
     */

    public static QuestionResultSingleSelectDialog newInstance(Fragment target, int position, QuestionResult questionValue) {
        // A null target is allowed; the result then goes to the hosting Activity, which must
        // implement Listener.
        if (target != null && !(target instanceof Listener)) {
            throw new ClassCastException(Utils.getMustImplementMessage(target, Listener.class));
        }

        Bundle args = new Bundle();
        args.putInt(EXTRAS_POSITION, position);
        args.putString(EXTRAS_QUESTION_TEXT, questionValue.getQuestion().getQuestionText());
        args.putStringArray(EXTRAS_QUESTION_VALUES, questionValue.getQuestion().getValues());

        // The key is written only when something is selected, so onCreateDialog can tell "no
        // selection" from position 0.
        if (questionValue.getSelectedPosition() != null) {
            args.putInt(EXTRAS_SELECTED_VALUE, questionValue.getSelectedPosition());
        }

        QuestionResultSingleSelectDialog fragment = new QuestionResultSingleSelectDialog();
        fragment.setArguments(args);
        fragment.setTargetFragment(target, 0);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Integer selectedPosition = null;
        if (this.getArguments().containsKey(EXTRAS_SELECTED_VALUE)) {
            selectedPosition = getArguments().getInt(EXTRAS_SELECTED_VALUE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        TextView textView = new TextView(getActivity());
        textView.setTextAppearance(getActivity(), android.R.attr.textAppearanceLarge);
        textView.setTextSize(20);
        textView.setPadding(8, 8, 8, 8);
        textView.setMaxLines(10);
        textView.setTextColor(getResources().getColor(android.R.color.holo_blue_light));

        textView.setText(getArguments().getString(EXTRAS_QUESTION_TEXT));
        builder.setCustomTitle(textView);
        // -1 means no item is checked initially.
        builder.setSingleChoiceItems(getValuesAdapter(), selectedPosition == null ? -1 : selectedPosition, this);

        return builder.create();
    }

    /**
     * A single tap both selects and confirms: the chosen value goes to the target at once and the
     * dialog closes, with no apply button.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        AlertDialog alertDialog = (AlertDialog) dialog;
        ListAdapter adapter = alertDialog.getListView().getAdapter();

        // do rodičovského targetu (fragmentu nebo activity) předám výsledek, aby to mohlo nastavit hodnotu
        getTarget().onItemClick(this, getArguments().getInt(EXTRAS_POSITION), (String) adapter.getItem(which));

        // zavřu dialog
        dialog.dismiss();
    }

    /**
     * Item text comes from the question's values, so the listener gets the string at the tapped
     * index.
     */
    private ListAdapter getValuesAdapter() {
        String[] questionValues = getArguments().getStringArray(EXTRAS_QUESTION_VALUES);
        return new ArrayAdapter<>(getActivity(), R.layout.custom_list_item_checked, android.R.id.text1, questionValues);
    }

    private Listener getTarget() {
        return (getTargetFragment() == null) ? (Listener) getActivity() : (Listener) getTargetFragment();
    }

    public interface Listener {
        /**
         * The position is the one given to newInstance, not the index of the chosen value.
         */
        void onItemClick(QuestionResultSingleSelectDialog dialog, Integer position, String selectedValue);
    }
}
