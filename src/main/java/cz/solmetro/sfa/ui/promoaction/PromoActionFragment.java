/*
 * Implements one realization step that lists the promo actions available for the host's current
 * activity and validates them. A loader fetches the tuples for the activity id, and onLoadFinished
 * binds them to a list adapter. A tap opens the detail activity with the promo action, activity
 * and customer ids. resultInternal builds the error collection; the error count, the finish
 * validation and the next-step blocking all derive from it. The host activity must implement
 * IRealizationActivity, and the scenario step must be available whenever args.displayItems() is
 * read.
 */
package cz.solmetro.sfa.ui.promoaction;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.OrgUnitSetting;
import cz.solmetro.amber.text.Cached;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.ui.base.controls.adapter.EnhancedListAdapter;
import cz.solmetro.amber.ui.base.controls.adapter.SimpleAdapter;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemControl;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.amber.utils.Result;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.OrgUnitSettings;
import cz.solmetro.sfa.entities.PromoAction;
import cz.solmetro.sfa.entities.PromoActionInstance;
import cz.solmetro.sfa.entities.PromoActionTuple;
import cz.solmetro.sfa.entities.PromoActionTupleCollection;
import cz.solmetro.sfa.entities.RecurrenceMode;
import cz.solmetro.sfa.entities.ScenarioStep;
import cz.solmetro.sfa.ui.activity.IRealizationActivity;
import cz.solmetro.sfa.ui.activity.IRealizationStep;

import java.util.List;

public class PromoActionFragment extends ListFragmentBase implements IRealizationStep, LoaderManager.LoaderCallbacks<EntityResult<PromoActionTupleCollection>> {

    public static final String EXTRA_SCENARIO_STEP_ID = "cz.solmetro.sfa.ui.promoaction.PromoActionFragment.ScenarioStepId";

    private ScenarioStep _step;
    private IRealizationActivity _realizationActivity;
    /**
     * The supplier reads _step lazily, so displayItems() needs _step set, either by newInstance or
     * by onCreate.
     */
    private final PromoActionStepArgumentsData args = new StandardPromoActionStepArgumentsData(() -> _step.getId());

    private void setStep(ScenarioStep step){
        _step = step;
    }

    /**
     * The step is stored as an id in the arguments and as a direct reference. After recreation
     * only the id survives, and onCreate reloads the step from it.
     */
    public static PromoActionFragment newInstance(ScenarioStep step){
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_SCENARIO_STEP_ID, step.getId());

        PromoActionFragment result = new PromoActionFragment();
        result.setArguments(args);
        result.setStep(step);

        return result;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try{
            _realizationActivity = (IRealizationActivity)context;
        }catch(ClassCastException ex){
            // The cast failure is rethrown with a message naming the interface the host must
            // implement.
            throw new ClassCastException(Utils.getMustImplementMessage(context, IRealizationActivity.class));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This is skipped when newInstance already set the step; otherwise the step is loaded from
        // the id in the arguments.
        if(_step == null){
            _step = getEntityFromArguments(ScenarioStep.class, EXTRA_SCENARIO_STEP_ID);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loader id 0 is the only loader; initLoader reuses an existing one, for example after a
        // configuration change.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater themedInflater = (LayoutInflater) inflater.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        return inflater.inflate(R.layout.promo_action_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.getListView().setDrawSelectorOnTop(true);
    }

    @Override
    public Loader<EntityResult<PromoActionTupleCollection>> onCreateLoader(int id, Bundle args) {
        try {
            // Any failure here is logged and then rethrown unchecked, so the loader is never left
            // null.
            return new PromoActionListLoader(getActivity(), ActivitySfa.class, _realizationActivity.getActivitySfa().getId(), this.args.displayItems());
        } catch (Exception ex) {
            LogMessage.logException(ex);
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void onLoadFinished(Loader<EntityResult<PromoActionTupleCollection>> loader, EntityResult<PromoActionTupleCollection> result) {
        PromoActionTupleCollection data = result.getEntity();
        // The item layout comes from the org unit setting for the activity's area, wrapped in
        // Cached. A missing setting or a missing value gives an empty string.
        PromoActionListItemControl listItemConsumer = new PromoActionListItemControl(() -> getActivity(), new Cached(() -> {
            OrgUnitSetting setting = OrgUnitSettings.getSetting(CatalogContainer.OrgUnitSettingTypes.ACTIVITY_STEP_ACTION_LIST_ITEM_LAYOUT, _realizationActivity.getActivitySfa().getAreaId());

            if (setting == null || setting.getValueString() == null) {
                return "";
            }

            return setting.getValueString();
        }),
                data.getActivity()
        );

        // Each finished load builds a new adapter and then fills it with the loaded tuples.
        setListAdapter(new SimpleAdapter<>(new StandardListItemControl<>(() -> this.getContext(), listItemConsumer)));
        ((EnhancedListAdapter)getListAdapter()).setItems(data);
    }

    @Override
    public void onLoaderReset(Loader<EntityResult<PromoActionTupleCollection>> loader) {
    }

    @Override
    public void onListItemClick(ListView list, View view, int position) {
        super.onListItemClick(list, view, position);

        showDetail(position);
    }

    @Override
    public String getTitle(Context context) {
        if(_step != null){
            return _step.getName();
        }else{
            return context.getString(R.string.promo_action);
        }
    }

    @Override
    public Integer getIcon() {
        return R.drawable.ic_symbol_percent;
    }

    @Override
    public boolean isEmpty(ActivitySfa activity) throws Exception {
        // The step counts as empty when the activity has zero promo actions available for check
        // under the current display setting.
        return activity.getAvailablePromoActionsForCheck(PromoAction.class, args.displayItems()).size() == 0;
    }

    @Override
    public Integer getNumberOfMandatoryTask(ActivitySfa activity) {
        // The mandatory task count is the number of ERROR results, or null when getResults returns
        // null.
        List<Result> results = resultInternal(activity).getResults(Result.ResultType.ERROR);
        return results == null ? null : results.size();
    }

    @Override
    public boolean canDisplay() {
        return true;
    }

    @Override
    public boolean canLeave() {
        return true;
    }

    @Override
    public ResultCollection realizationFinishValidation(ActivitySfa activity) {
        // A step that ignores duties reports no validation (null). Otherwise it reports the same
        // collection that feeds the error count.
        return _step.getIgnoreDuties() ? null : resultInternal(activity);
    }

    @Override
    public boolean preventNextSteps(ActivitySfa activity) {
        // Blocking applies only to a step flagged to block until fulfilment. For example, two
        // errors give a count of 2, which blocks, while a count of 0 or null does not.
        if(_step != null && _step.getBlockUntilFulfillment()){
            Integer numberOfMandatoryTask = getNumberOfMandatoryTask(activity);
            return numberOfMandatoryTask != null && numberOfMandatoryTask > 0;
        }
        return false;
    }

    @Override
    public void save(IRealizationActivity activity) {
    }

    @Override
    public Fragment createFragment() {
        return this;
    }

    private void showDetail(int position){
        // The activity id and customer id both come from the host's current activity; the promo
        // action comes from the tapped list row.
        PromoActionDetailIntent intent = new PromoActionDetailIntent(
                getActivity(),
                getPromoActionTuple(position).getPromoAction().getId(),
                _realizationActivity.getActivitySfa().getId(),
                _realizationActivity.getActivitySfa().getCustomerId()
        );

        startActivity(intent.asIntent());
    }

    private PromoActionTuple getPromoActionTuple(int position){
        return (PromoActionTuple)getListAdapter().getItem(position);
    }

    @Override
    public void onResume() {
        super.onResume();

        // On every return to this screen, such as after the detail activity closes, the host
        // recomputes the last allowed step.
        if(getActivity() instanceof IRealizationActivity){
            ((IRealizationActivity)getActivity()).refreshLastAllowedStep();
        }
    }

    private ResultCollection resultInternal(ActivitySfa activity) {
        try {
            ResultCollection result = new ResultCollection();

            // The tuples are loaded fresh for the given activity rather than taken from the list
            // adapter.
            PromoActionTupleCollection tuples = new PromoActionTupleCollection(ActivitySfa.class, args.displayItems(), activity.getId());
            for (PromoActionTuple tuple : tuples) {
                // An error is added when the action is mandatory, valid on the realization date
                // and has no instance for this activity. A one-time action already checked in a
                // previous activity is exempt.
                if (tuple.getPromoAction().getIsCheckMandatory() &&
                        tuple.getPromoAction().isValidForCheck(activity.getRealizationDate()) &&
                        !tuple.getPromoAction().hasInstanceForActivity(activity) &&
                        !(tuple.getPromoAction().getRecurrenceMode().equals(RecurrenceMode.ONE_TIME) && tuple.getPromoAction().hasBeenCheckedInPreviousActivity(activity))){

                    result.addError(SfaApp.getContext().getResources().getString(R.string.required_promo_action_check_not_checked, tuple.getPromoAction().getName()));
                }
            }

            for (PromoActionInstance instance : activity.getPromoActionInstaces()) {
                // A null validity result counts as invalid, the same as false.
                if (instance.isCheckedAndValid() == null || !instance.isCheckedAndValid()) {
                    result.addError(SfaApp.getContext().getResources().getString(R.string.promo_action_check_is_not_valid, instance.getPromoAction().getName()));
                }
            }

            int numberOfQuestionnaires = 0;
            for (PromoActionInstance instance : activity.getPromoActionInstaces()) {
                if (instance.isQuestionnaireRequired(activity)) {
                    numberOfQuestionnaires++;
                }
            }

            // Unfinished questionnaires produce one summary error, not one per instance. With 3
            // such instances, a single plural message is formatted with the quantity 3.
            if (numberOfQuestionnaires > 0) {
                result.addError(SfaApp.getContext().getResources().getQuantityString(R.plurals.unfinished_promo_action_questionnaire_error, numberOfQuestionnaires, numberOfQuestionnaires));
            }

            return result;
        } catch (Exception ex) {
            LogMessage.logException(ex);
            // On any exception the collection holds one unknown-error entry, so the error count is
            // 1 and a blocking step stays blocked.
            return new ResultCollection(new Result(Result.ResultType.ERROR, SfaApp.getResString(R.string.unknown_error)));
        }
    }
}
