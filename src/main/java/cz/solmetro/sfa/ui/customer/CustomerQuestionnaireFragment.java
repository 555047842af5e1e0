/*
 * Shows the customer's name and a list of the activity-related questionnaires that apply today,
 * and opens the detail of a tapped questionnaire. onCreate resolves the customer id, onCreateView
 * binds the title label, and onActivityCreated fills the title and builds the adapter. That order
 * means the label exists before updateControls writes to it. The click handler reads rows from the
 * same _adapter field that updateList assigns and onDestroy clears. The Customer is reloaded
 * through the DAO by id each time it is needed rather than held.
 */
package cz.solmetro.sfa.ui.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.ui.base.controls.adapter.EnhancedListAdapter;
import cz.solmetro.amber.ui.base.controls.adapter.SimpleAdapter;
import cz.solmetro.amber.ui.base.controls.list.EntityStateListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemControl;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.data.ActivityQuestionnaireListData;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.QuestionnaireType;
import cz.solmetro.sfa.ui.DetailActivity;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;
import cz.solmetro.sfa.ui.questionnaire.QuestionnaireDetailDialog;
import cz.solmetro.sfa.ui.questionnaire.QuestionnaireDetailFragmentProvider;
import cz.solmetro.sfa.ui.questionnaire.QuestionnaireEntityStateIconColor;
import cz.solmetro.sfa.ui.questionnaire.QuestionnaireListItemControl;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class CustomerQuestionnaireFragment extends ListFragmentBase {

    private TextView lblTitle;

    private UUID _customerId;

    private EnhancedListAdapter<ActivityQuestionnaireListData> _adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments the method returns here, so _customerId stays unset even when the
        // hosting activity could supply a customer, and every later getCustomer call loads by that
        // unset id.
        if(getArguments() == null) {
            return;
        }

        FragmentActivity activity = getActivity();

        // A hosting activity that provides a customer takes precedence over the id passed in the
        // arguments.
        if (activity instanceof ICustomerProvider) {
            _customerId = ((ICustomerProvider)activity).getCustomer().getId();

        } else if (getArguments().containsKey("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id")) {
            _customerId = (UUID) getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.customer_questionnaire_fragment, container, false);
        findViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The selector is drawn over the row content, so the pressed highlight stays visible on
        // top of the composed item controls.
        getListView().setDrawSelectorOnTop(true);

        // This runs after onCreateView, so lblTitle is already bound when updateControls writes
        // the customer name.
        updateControls();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onListItemClick reads _adapter, so clicks are only handled while updateList has assigned
        // it.
        _adapter = null;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position) {
        super.onListItemClick(l, v, position);

        ActivityQuestionnaireListData selQuestionnaire = (ActivityQuestionnaireListData) _adapter.getItem(position);

        // The boolean resource large_layout picks the presentation: a dialog on large layouts,
        // otherwise a separate DetailActivity.
        if (getResources().getBoolean(R.bool.large_layout)) {
            QuestionnaireDetailDialog.newInstance(this, selQuestionnaire.questionnaireId, _customerId).show(getFragmentManager(), "detail");
        } else {
            // The questionnaire id goes in as a Serializable under "id", while the customer id
            // goes in as a string. The provider class is passed under "detail" so DetailActivity
            // receives it with the extras.
            Bundle arg = new Bundle();
            arg.putSerializable("id", selQuestionnaire.questionnaireId);
            arg.putString("cz.solmetro.sfa.ui.questionnaire.QuestionnaireDetailActivity.CustomerUid", _customerId.toString());
            arg.putSerializable("detail", QuestionnaireDetailFragmentProvider.class);

            Intent questionnaireIntent = new Intent(getActivity(), DetailActivity.class);
            questionnaireIntent.putExtras(arg);
            startActivity(questionnaireIntent);
        }
    }

    private void findViews(View rootView) {
        lblTitle            = (TextView)rootView.findViewById(R.id.lblTitle);
    }

    private void updateControls() {
        lblTitle.setText(getCustomer().getName());
        updateList();
    }

    private void updateList() {
        // Only the ACTIVITY_RELATED type is requested, and the data is queried for today's date
        // with false and null as the remaining arguments.
        List<QuestionnaireType> questionnaireTypes = new ArrayList<>();
        questionnaireTypes.add(QuestionnaireType.ACTIVITY_RELATED);

        List<ActivityQuestionnaireListData> questionnaires = ActivityQuestionnaireListData.getData(getCustomer(), SfaDate.getToday(), questionnaireTypes, false, null);

        (_adapter = new SimpleAdapter<ActivityQuestionnaireListData>(
                new StandardListItemControl<>(() -> getContext(),
                        new EntityStateListItemControl(
                                new QuestionnaireListItemControl(
                                        () -> Objects.requireNonNull(getActivity()),
                                        new InfoTextListItemControl<>(questionnaire -> getResources().getQuantityString(R.plurals.question_number, questionnaire.questionTotalCount, questionnaire.questionTotalCount))
                                ),
                                questionnaire -> Objects.requireNonNull(ContextCompat.getDrawable(getContext(), R.drawable.ic_speech_balloon_question)),
                                new QuestionnaireEntityStateIconColor(() -> getContext())
                        )
                )
        )).setItems(questionnaires);

        // The adapter assigned just above nests its item controls from the outside in: a standard
        // row, an entity-state icon using the speech-balloon drawable and a state-based color, the
        // questionnaire control, and an info text. For the info text, a questionTotalCount of 1 or
        // 5 selects the matching plural form and is also passed as the format argument.
        setListAdapter(_adapter);
    }

    private Customer getCustomer()
    {
        // There is no caching, so updateControls loads the customer twice: once for the title and
        // once for the list query.
        return getDao(Customer.class).load(_customerId);
    }
}
