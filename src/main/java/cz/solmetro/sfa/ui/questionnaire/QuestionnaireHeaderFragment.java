/*
 * Fills a read-only header screen with one questionnaire's fields. After the view is created,
 * updateControls loads the questionnaire by the id stored under the shared item-id argument key.
 * It then writes the name, planner, type, mandatory flag, recurrence, validity dates and comment
 * into the labels.
 */
package cz.solmetro.sfa.ui.questionnaire;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Questionnaire;

import java.util.UUID;

public class QuestionnaireHeaderFragment extends FragmentBase {

    @IView
    private TextView lblName;

    @IView
    private TextView lblCreatedBy;

    @IView
    private TextView lblType;

    @IView
    private TextView lblIsMandatory;

    @IView
    private TextView lblRecurrency;

    @IView
    private TextView lblValidFrom;

    @IView
    private TextView lblValidTo;

    @IView
    private TextView lblComment;

    public static QuestionnaireHeaderFragment newInstance() {
        return new QuestionnaireHeaderFragment();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.questionnaire_header_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        updateControls();
    }

    private void updateControls() {
        // Needs the item-id argument that the dialog copies in; the cast to UUID matches how
        // newInstance stored it.
        Questionnaire questionnaire = getDao(Questionnaire.class).load((UUID) getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id"));

        lblName.setText(questionnaire.getName());
        lblCreatedBy.setText(questionnaire.getPlannedBy().getName());
        lblType.setText(questionnaire.getType().getName(getActivity()));
        // The yes/no text comes from string resources, not from the boolean's own text.
        lblIsMandatory.setText(questionnaire.isMandatory() ? R.string.yes : R.string.no);
        lblRecurrency.setText(questionnaire.getRecurrenceMode().getName(getActivity()));
        lblValidFrom.setText(questionnaire.getValidFrom().toStringFormatted());
        // A null valid-to date is shown as empty text; valid-from is formatted without a null
        // check.
        lblValidTo.setText(questionnaire.getValidTo() == null ? "" : questionnaire.getValidTo().toStringFormatted());
        lblComment.setText(questionnaire.getComment());
    }

}
