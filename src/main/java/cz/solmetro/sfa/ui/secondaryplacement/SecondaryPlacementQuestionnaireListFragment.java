/*
 * Lists the completed questionnaires recorded for one secondary placement of a customer, and lets
 * the user open one of them or start a new one. The placement, customer, activity and detail mode
 * all come from parent providers through getParent. The placement is cached in onActivityCreated
 * before initLoader runs, because onCreateLoader reads it.
 * SecondaryPlacementQuestionnaireListLoader returns the collection, and onLoadFinished hands it to
 * the adapter built in onCreate. Both the floating button and a row click start
 * StartActivityQuestionnaireActivity wrapped in DefaultCheckedProcedure, passing the placement's
 * server type and id as the related entity.
 */
package cz.solmetro.sfa.ui.secondaryplacement;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.ui.DefaultCheckedProcedure;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.ui.base.controls.adapter.EnhancedListAdapter;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ActivityQuestionnaire;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.Questionnaire;
import cz.solmetro.sfa.entities.SecondaryPlacement;
import cz.solmetro.sfa.ui.listeners.IActivityProvider;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;
import cz.solmetro.sfa.ui.listeners.ISecondaryPlacementProvider;
import cz.solmetro.sfa.ui.questionnaire.ActivityQuestionnaireListAdapter;
import cz.solmetro.sfa.ui.questionnaire.StartActivityQuestionnaireActivity;

public class SecondaryPlacementQuestionnaireListFragment extends ListFragmentBase
        implements LoaderManager.LoaderCallbacks<EntityResult<EntityCollection<ActivityQuestionnaire>>> {

    /**
     * Placement whose questionnaires are listed; it is null until onActivityCreated, so nothing
     * that reads it may run earlier.
     */
    private SecondaryPlacement _secondaryPlacement;
    private EnhancedListAdapter<ActivityQuestionnaire> adapter;

    @IView
    private FloatingActionButton fab_questionnaire;

    public SecondaryPlacementQuestionnaireListFragment() {
    }

    public static SecondaryPlacementQuestionnaireListFragment newInstance() {
        return new SecondaryPlacementQuestionnaireListFragment();
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here, before the loader is started, so onLoadFinished always has an adapter to
        // fill.
        adapter = new ActivityQuestionnaireListAdapter(this::requireContext);
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        _secondaryPlacement = getSecondaryPlacementFromParent();

        // Loader id 0 with no arguments; onCreateLoader ignores both and builds the query from the
        // cached placement and the parent's customer.
        getLoaderManager().initLoader(0, null, this);

        fab_questionnaire.setOnClickListener(v -> {
            ActivitySfa activitySfa = getParent(IActivityProvider.class, true).getActivitySfa();
            SecondaryPlacement secondaryPlacement = activitySfa.getSecondaryPlacementTemplate();
            Questionnaire questionnaire;
            // permanent placements take the questionnaire from the activity's template when there is one
            if (_secondaryPlacement.isPernament() && secondaryPlacement != null) {
                questionnaire = secondaryPlacement.getQuestionnaire();
            } else {
                questionnaire = _secondaryPlacement.getQuestionnaire();
            }

            if (questionnaire == null) {
                return;
            }

            // The activity id is passed only in ACTIVITY mode; any other mode starts the
            // questionnaire with a null activity.
            StartActivityQuestionnaireActivity startActivityQuestionnaireActivity = new StartActivityQuestionnaireActivity(this::requireContext, getModeFromParent() == SecondaryPlacementDetailMode.ACTIVITY ? activitySfa.getId() : null, questionnaire.getId(), getServerType(SecondaryPlacement.class), _secondaryPlacement.getId());
            new DefaultCheckedProcedure<>(startActivityQuestionnaireActivity, this::requireActivity)
                    .execute(null);
        });
        // Visibility is set once, when the activity is created; later changes to the activity's
        // read-only state are not reflected here.
        fab_questionnaire.setVisibility(isQuestionnaireMenuItemVisible() ? View.VISIBLE : View.GONE);
    }

    @Override
    public Loader<EntityResult<EntityCollection<ActivityQuestionnaire>>> onCreateLoader(int id, Bundle args) {
        return new SecondaryPlacementQuestionnaireListLoader(getActivity(), _secondaryPlacement, getCustomerFromParent().getId());
    }


    @Override
    public void onLoadFinished(Loader<EntityResult<EntityCollection<ActivityQuestionnaire>>> loader,
                               EntityResult<EntityCollection<ActivityQuestionnaire>> result) {
        EntityCollection<ActivityQuestionnaire> data = result.getEntity();

        // The adapter is set again on every result, and the list's empty text is derived from the
        // same result.
        adapter.setItems(data);
        setListAdapter(adapter);
        setEmptyText(result);
    }

    @Override
    public void onLoaderReset(Loader<EntityResult<EntityCollection<ActivityQuestionnaire>>> loader) {
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.secondary_placement_questionnaire_list_fragment;
    }

    private SecondaryPlacement getSecondaryPlacementFromParent() {
        return getParent(ISecondaryPlacementProvider.class, true).getSecondaryPlacement();
    }

    private Customer getCustomerFromParent() {
        return getParent(ICustomerProvider.class, true).getCustomer();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position) {
        super.onListItemClick(l, v, position);
        ActivityQuestionnaire activityQuestionnaire = (ActivityQuestionnaire) getListAdapter().getItem(position);
        // Reopens the chosen record with its own activity and questionnaire uids rather than the
        // current activity, since the loader does not filter by activity.
        new DefaultCheckedProcedure<>(new StartActivityQuestionnaireActivity(this::requireContext, activityQuestionnaire.getActivityUid(),
                activityQuestionnaire.getQuestionnaireUid(),
                getServerType(SecondaryPlacement.class), _secondaryPlacement.getId(),
                () -> true), this::requireActivity)
                .execute(null);
    }


    private SecondaryPlacementDetailMode getModeFromParent() {
        return getParent(SecondaryPlacementDetailModeProvider.class, true).mode();
    }

    /**
     * Shows the button only in ACTIVITY mode, when the activity's realization is not read-only and
     * the placement yields a questionnaire for that activity; every other mode hides it.
     */
    private boolean isQuestionnaireMenuItemVisible() {
        ActivitySfa activitySfa = getParent(IActivityProvider.class, true).getActivitySfa();
        if (getModeFromParent() == SecondaryPlacementDetailMode.ACTIVITY) {
            return !activitySfa.isReadOnlyRealization() && _secondaryPlacement.getQuestionnaire(activitySfa) != null;
        } else {
            return false;
        }
    }

}
