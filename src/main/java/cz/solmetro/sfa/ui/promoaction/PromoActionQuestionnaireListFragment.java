/*
 * Lists the completed activity questionnaires a customer has for the current promo action, and
 * starts the chosen one on tap. A single adapter is created in onCreate and reused, and each
 * finished load replaces its items and attaches it again. Loader 0 is started in
 * onActivityCreated, and onCreateLoader reads the promo action and customer from parent providers,
 * which must be present by then. A click runs through DefaultCheckedProcedure, which wraps a
 * StartActivityQuestionnaireActivity action together with an activity supplier.
 */
package cz.solmetro.sfa.ui.promoaction;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.ui.DefaultCheckedProcedure;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.ui.base.controls.adapter.EnhancedListAdapter;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.sfa.entities.ActivityQuestionnaire;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.PromoAction;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;
import cz.solmetro.sfa.ui.listeners.IPromoActionProvider;
import cz.solmetro.sfa.ui.questionnaire.ActivityQuestionnaireListAdapter;
import cz.solmetro.sfa.ui.questionnaire.StartActivityQuestionnaireActivity;

public class PromoActionQuestionnaireListFragment extends ListFragmentBase implements LoaderManager.LoaderCallbacks<EntityResult<EntityCollection<ActivityQuestionnaire>>> {

    /**
     * Created in onCreate, which runs before onActivityCreated starts the loader, so it exists by
     * the time onLoadFinished calls setItems.
     */
    private EnhancedListAdapter<ActivityQuestionnaire> adapter;

    public static PromoActionQuestionnaireListFragment newInstance() {
        return new PromoActionQuestionnaireListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context is passed as a supplier, so the adapter asks for it only when it needs it.
        adapter = new ActivityQuestionnaireListAdapter(this::requireContext);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<EntityResult<EntityCollection<ActivityQuestionnaire>>> onCreateLoader(int id, Bundle args) {
        return new PromoActionQuestionnaireListLoader(getActivity(), getPromoActionFromParent(), getCustomerFromParent().getId());
    }

    @Override
    public void onLoadFinished(Loader<EntityResult<EntityCollection<ActivityQuestionnaire>>> loader, EntityResult<EntityCollection<ActivityQuestionnaire>> result) {
        EntityCollection<ActivityQuestionnaire> collection = result.getEntity();
        // The items are set before the adapter is attached, so the list shows the new collection
        // as soon as it is attached.
        adapter.setItems(collection);
        setListAdapter(adapter);
        setEmptyText(result);
    }

    @Override
    public void onLoaderReset(Loader<EntityResult<EntityCollection<ActivityQuestionnaire>>> loader) {
        // ignore
    }

    private PromoAction getPromoActionFromParent() {
        return getParent(IPromoActionProvider.class, true).getPromoAction();
    }

    private Customer getCustomerFromParent() {
        return getParent(ICustomerProvider.class, true).getCustomer();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position) {
        super.onListItemClick(l, v, position);
        // The item comes back from the current list adapter and is cast, which relies on the
        // adapter set in onLoadFinished.
        ActivityQuestionnaire activityQuestionnaire = (ActivityQuestionnaire) getListAdapter().getItem(position);
        // The questionnaire is opened for the promo action: the promo action's server type and id
        // go along with the activity and questionnaire uids, and the final supplier always returns
        // true.
        new DefaultCheckedProcedure<>(
                new StartActivityQuestionnaireActivity(
                        this::requireContext,
                        activityQuestionnaire.getActivityUid(),
                        activityQuestionnaire.getQuestionnaireUid(),
                        getServerType(PromoAction.class),
                        getPromoActionFromParent().getId(),
                        () -> true
                ),
                this::requireActivity
        ).execute(null);
    }
}
