/*
 * Lists the completed questionnaires of the customer for the questionnaire linked to the business
 * target. The customer and the target come from parent providers when the fragment is created.
 * Tapping a row reopens that questionnaire through StartActivityQuestionnaireActivity, run inside
 * a DefaultCheckedProcedure.
 */
package cz.solmetro.sfa.ui.activitytarget;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.ui.DefaultCheckedProcedure;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.sfa.entities.ActivityQuestionnaire;
import cz.solmetro.sfa.entities.ActivityQuestionnaireCompletionState;
import cz.solmetro.sfa.entities.BusinessTarget;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.filters.ActivityQuestionnaireFilter;
import cz.solmetro.sfa.ui.listeners.IBusinessTargetProvider;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;
import cz.solmetro.sfa.ui.questionnaire.StartActivityQuestionnaireActivity;

public class ActivityTargetQuestionnarieFragment extends ListFragmentBase {

    private ActivityTargetQuestionnarieListAdapter _adapter;

    public static ActivityTargetQuestionnarieFragment newInstance(){
        return new ActivityTargetQuestionnarieFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ActivityQuestionnaireFilter filter = new ActivityQuestionnaireFilter();
        // The parents must provide both a customer and a business target before this runs, because
        // their getters are called directly.
        filter.customerId = getCustomerTargetFromParent().getId();
        filter.questionnaireId = getBusinessTargetFromParent().getQuestionnaireId();
        filter.state = ActivityQuestionnaireCompletionState.COMPLETED;
        // When the target has no questionnaire, no query runs and the adapter receives null
        // instead of a collection.
        EntityCollection<ActivityQuestionnaire> questionnaires = null;
        if(filter.questionnaireId != null)
            questionnaires = new EntityCollection<>(getDao(ActivityQuestionnaire.class), filter);

        setListAdapter(_adapter = new ActivityTargetQuestionnarieListAdapter(getActivity(), questionnaires));
    }

    private BusinessTarget getBusinessTargetFromParent(){
        IBusinessTargetProvider parent = getParent(IBusinessTargetProvider.class, true);
        return parent.getBusinessTarget();
    }

    private Customer getCustomerTargetFromParent(){
        ICustomerProvider parent = getParent(ICustomerProvider.class, true);
        return parent.getCustomer();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position) {
        super.onListItemClick(l, v, position);
        // The cast holds because the adapter set in onActivityCreated holds only
        // ActivityQuestionnaire entities.
        ActivityQuestionnaire item = (ActivityQuestionnaire)getListAdapter().getItem(position);
        // Opens the tapped record using its activity and questionnaire UIDs. The condition
        // supplier always returns true, and execute is given null.
        new DefaultCheckedProcedure<>(new StartActivityQuestionnaireActivity(this::requireContext, item.getActivityUid(), item.getQuestionnaireUid(), () -> true), this::requireActivity).execute(null);
    }
}
