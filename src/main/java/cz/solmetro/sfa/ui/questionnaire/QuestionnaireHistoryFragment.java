/*
 * Lists past activity questionnaires of one questionnaire for one customer, and opens an entry
 * when it is tapped. The adapter is created in onCreate and the loader is started once the
 * activity exists. onCreateLoader builds an ActivityQuestionnaireListLoader from the questionnaire
 * id in the item-id argument and the customer found by getCustomerFromParent. When loading
 * finishes, the collection goes into the adapter and the adapter is attached to the list.
 */
package cz.solmetro.sfa.ui.questionnaire;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.ui.DefaultCheckedProcedure;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.ui.base.controls.adapter.EnhancedListAdapter;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ActivityQuestionnaire;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.Questionnaire;

import java.util.UUID;

public class QuestionnaireHistoryFragment extends ListFragmentBase implements
        LoaderManager.LoaderCallbacks<EntityResult<EntityCollection<ActivityQuestionnaire>>> {

    private EnhancedListAdapter<ActivityQuestionnaire> adapter;

    public static QuestionnaireHistoryFragment newInstance() {
        return new QuestionnaireHistoryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter gets a context supplier rather than a context, so the context is asked for
        // only when needed.
        adapter = new ActivityQuestionnaireListAdapter(this::requireContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The view built by super is not used; this fragment's own layout is returned.
        return inflater.inflate(R.layout.questionnaire_answers_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 with no arguments; initLoader reuses an existing loader with that id instead
        // of starting a second load.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<EntityResult<EntityCollection<ActivityQuestionnaire>>> onCreateLoader(int id, Bundle args) {
        // Both ids come from the arguments the dialog copied into this fragment, not from the args
        // bundle, which is null here.
        return new ActivityQuestionnaireListLoader(getActivity(), getQuestionnaireFromParent().getId(), getCustomerFromParent().getId());
    }

    @Override
    public void onLoadFinished(Loader<EntityResult<EntityCollection<ActivityQuestionnaire>>> loader, EntityResult<EntityCollection<ActivityQuestionnaire>> data) {
        EntityCollection<ActivityQuestionnaire> listData = data.getEntity();
        // The adapter is attached only after data arrives, so the list stays empty until the first
        // load completes.
        adapter.setItems(listData);
        setListAdapter(adapter);
    }

    @Override
    public void onLoaderReset(Loader<EntityResult<EntityCollection<ActivityQuestionnaire>>> loader) {
    }

    private Questionnaire getQuestionnaireFromParent() {
        return getDao(Questionnaire.class).load((UUID) getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id"));
    }

    /**
     * Looks for the customer first in the fragment arguments under the provider's key, then in the
     * host activity's intent extras under the same key; returns null when neither holds it.
     */
    private Customer getCustomerFromParent() {
        Customer customer = null;
        if (getArguments().containsKey(QuestionnaireDetailFragmentProvider.EXTRA_CUSTOMER_UID)) {
            customer = getDao(Customer.class).load(UUID.fromString(getArguments().getString(QuestionnaireDetailFragmentProvider.EXTRA_CUSTOMER_UID)));
        } else if (getActivity().getIntent().getExtras() != null
                && getActivity().getIntent().getExtras().containsKey(QuestionnaireDetailFragmentProvider.EXTRA_CUSTOMER_UID)) {
            customer = getDao(Customer.class).load(UUID.fromString(getActivity().getIntent().getExtras().getString(QuestionnaireDetailFragmentProvider.EXTRA_CUSTOMER_UID)));
        }
        return customer;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position) {
        super.onListItemClick(l, v, position);
        // The cast matches the ActivityQuestionnaire adapter attached in onLoadFinished.
        ActivityQuestionnaire item = (ActivityQuestionnaire) getListAdapter().getItem(position);

        // Opens the row's activity and questionnaire through DefaultCheckedProcedure, with a
        // condition supplier that always returns true.
        new DefaultCheckedProcedure<>(
                new StartActivityQuestionnaireActivity(this::requireContext, item.getActivityUid(), item.getQuestionnaireUid(), () -> true),
                this::requireActivity).execute(null);
    }
}
