/*
 * Shows and validates the summary step of an activity realization: a list of the activity's
 * business targets, its business requests and its next-time-only requests, plus a floating button
 * that starts creating a new request. The host activity is cast to IRealizationActivity in
 * onAttach and supplies the ActivitySfa that both the list and the validation read, so it must be
 * attached before the view is created. The list is rebuilt in updateControls once the loader
 * finishes, and the adapter is bound to the list only while the fragment is resumed. All
 * validation is built in resultInternal. Its error count drives getNumberOfMandatoryTask and
 * preventNextSteps, and its full result is returned by realizationFinishValidation.
 */
package cz.solmetro.sfa.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.utils.Result;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.config.SfaConfig;
import cz.solmetro.sfa.entities.ActivityBusinessTarget;
import cz.solmetro.sfa.entities.ActivityQuestionnaire;
import cz.solmetro.sfa.entities.ActivityQuestionnaireCompletionState;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.BusinessRequest;
import cz.solmetro.sfa.entities.BusinessRequestState;
import cz.solmetro.sfa.entities.BusinessRequestTrace;
import cz.solmetro.sfa.entities.MandatoryMode;
import cz.solmetro.sfa.entities.ScenarioStep;
import cz.solmetro.sfa.entities.ScenarioStepDefinition;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.filters.ActivityQuestionnaireFilter;
import cz.solmetro.sfa.ui.businessrequest.BusinessRequestDetailActivity;
import cz.solmetro.sfa.ui.businessrequest.BusinessRequestTraceFragment;
import cz.solmetro.sfa.ui.businessrequest.NewBusinessRequestCreation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

/**
 * Acts as both the step and its fragment, because createFragment returns this instance. Step state
 * such as _step therefore lives on the fragment and survives recreation only through the StepId
 * saved in onSaveInstanceState.
 */
public class SummaryStep extends ListFragmentBase implements IRealizationStep,
        BusinessRequestTraceFragment.Listener, LoaderManager.LoaderCallbacks<Void> {

    private IRealizationActivity _realizationActivity;
    private SummaryListAdapter _adapter;
    /**
     * May be null. When it is, getTitle falls back to the generic summary string and
     * preventNextSteps answers false.
     */
    ScenarioStep _step;
    private FloatingActionButton fab;
    /**
     * The suppliers are lambdas, so the customer and activity ids are read from the host's
     * ActivitySfa each time the action runs, not when the fragment is built. The action therefore
     * needs onAttach to have set _realizationActivity first.
     */
    private final Procedure<Void> newBusinessRequestAction =
            new NewBusinessRequestCreation(this::requireActivity,
                    () -> _realizationActivity.getActivitySfa().getCustomerId(),
                    () -> _realizationActivity.getActivitySfa().getId()
            );


    private void setStep(final ScenarioStep scenarioStep) {
        _step = scenarioStep;
    }

    /**
     * Stores the step directly on the new instance instead of in its arguments. After recreation,
     * onCreateView reloads the step from the saved StepId.
     */
    public static SummaryStep newInstance(ScenarioStep step) {
        SummaryStep panel = new SummaryStep();
        panel.setStep(step);
        return panel;
    }

    @Override
    public void save(IRealizationActivity realizationActivity) {
    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        // A host that does not implement IRealizationActivity fails here at attach time, with a
        // message naming the required interface.
        try {
            _realizationActivity = (IRealizationActivity) ctx;
        } catch (ClassCastException ex) {
            throw new ClassCastException(Utils.getMustImplementMessage(ctx,
                    IRealizationActivity.class));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_summary_fragment, container, false);

        // Restores the step after recreation. newInstance sets _step only on the original
        // instance, and onSaveInstanceState stored its id under StepId.
        if (_step == null && savedInstanceState != null && savedInstanceState.containsKey("StepId")) {
            _step = getDao(ScenarioStep.class).load((UUID) savedInstanceState.getSerializable("StepId"));
        }

        // The layout may have no fab. In a read-only realization the button is hidden, so no new
        // request can be started from this step.
        if ((fab = view.findViewById(R.id.fab)) != null) {
            if (_realizationActivity.getActivitySfa().isReadOnlyRealization()) {
                fab.setVisibility(View.GONE);
            } else {
                fab.setOnClickListener(v -> addTask());
            }
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter takes its editability from the host's read-only flag, along with the
        // activity id. It holds no rows until the loader's completion calls updateControls.
        _adapter = new SummaryListAdapter(this, !_realizationActivity.getIsReadOnly(), _realizationActivity.getActivitySfa().getId());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 with no args. Only its completion matters, since its data type is Void, and
        // that completion triggers the list rebuild.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attached on resume and detached on pause, so the list is bound only while the fragment
        // is visible. _adapter itself lives until onDestroy.
        setListAdapter(_adapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        setListAdapter(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        _adapter = null;
    }

    @Override
    public Loader<Void> onCreateLoader(int id, Bundle args) {
        // The loader's result type is Void, so the fragment uses only its completion, in
        // onLoadFinished, as the cue to refresh.
        return new BusinessRequestFakeLoader(getContext());
    }

    @Override
    public void onLoadFinished(Loader<Void> loader, Void data) {
        updateControls();
    }

    @Override
    public void onLoaderReset(Loader<Void> loader) {

    }

    @Override
    public String getTitle(final Context context) {
        // Uses the configured step name when there is one, otherwise the localized summary title.
        return (_step != null) ? _step.getName() : context.getString(R.string.summary);
    }

    @Override
    public Integer getIcon() {
        return R.drawable.ic_target;
    }

    @Override
    public Integer getNumberOfMandatoryTask(ActivitySfa activitySfa) {
        // Counts only ERROR results, so warnings from WARNING-mode targets never raise the
        // mandatory count. A null error list yields null, not 0.
        ResultCollection result = resultInternal(activitySfa);
        List<Result> errors = result.getResults(Result.ResultType.ERROR);
        return (errors == null) ? null : errors.size();
    }

    @Override
    public ResultCollection realizationFinishValidation(ActivitySfa activitySfa) {
        // When the step ignores duties, null is returned and nothing is reported. Otherwise the
        // caller receives every error and warning from resultInternal.
        return _step.getIgnoreDuties() ? null : resultInternal(activitySfa);
    }

    @Override
    public boolean isEmpty(final ActivitySfa activitySfa) throws Exception {
        // Always false, so the summary step is never treated as empty.
        return false;
    }

    @Override
    public boolean preventNextSteps(ActivitySfa activitySfa) {
        boolean answer = false;
        // Blocks the following steps only when a step is set, its block-until-fulfillment flag is
        // on, and at least one ERROR exists. A null count leaves the answer false.
        if (_step != null) {
            if (_step.getBlockUntilFulfillment()) {
                Integer numberOfMandatoryTask = this.getNumberOfMandatoryTask(activitySfa);
                if (numberOfMandatoryTask != null) {
                    answer = numberOfMandatoryTask > 0;
                }
            }
        }

        return answer;
    }

    @Override
    public Fragment createFragment() {
        return this;
    }

    @Override
    public boolean canLeave() {
        return true;
    }

    @Override
    public boolean canDisplay() {
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (_step != null) {
            // Only the id is saved; onCreateView reloads the step through the DAO.
            outState.putSerializable("StepId", _step.getId());
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position) {
        super.onListItemClick(l, v, position);
        // Only request rows, current or next-time, open the request detail. Target rows and header
        // rows ignore clicks.
        final SummaryListAdapter.ItemInfo info = (SummaryListAdapter.ItemInfo) _adapter
                .getItem(position);
        if (info.type == SummaryListAdapter.TYPE_REQUEST || info.type == SummaryListAdapter.TYPE_REQUEST_NEW) {
            startActivity(new BusinessRequestDetailActivity.ActivityIntent(getContext(), info.data.getId()).asIntent());
        }
    }

    @Override
    public void onNegativeClick(final BusinessRequestTraceFragment dialog, final Integer position) {

    }

    @Override
    public void onPositiveClick(final BusinessRequestTraceFragment dialog,
                                final BusinessRequestTrace trace) {
        // Copies the state, resolution info and comment from the confirmed trace onto its request,
        // then saves only the request.
        BusinessRequest request = trace.getRequest();
        request.setState(trace.getRequestState());
        request.setResolutionInfo(trace.getResolutionInfo());
        request.setResolutionComment(trace.getResolutionComment());

        getDao(BusinessRequest.class).save(request);
    }

    private void addTask() {
        // Any failure while creating a request is logged and shown as a generic error toast
        // instead of escaping the click handler.
        try {
            newBusinessRequestAction.execute(null);
        } catch (Exception e) {
            LogMessage.logException(e);
            ScreenUtils.showToast(getContext(), R.string.unknown_error);
        }
    }

    /**
     * Builds one flat list in a fixed order: targets, then current requests from
     * getBusinessRequests(false), then next-time requests. Each section gets a header row only
     * when it is non-empty. For example, 2 targets, 0 requests and 1 next-time request give 5
     * rows: target header, 2 targets, next-time header and 1 request.
     */
    private void updateControls() {
        final List<SummaryListAdapter.ItemInfo> items = new ArrayList<SummaryListAdapter.ItemInfo>();
        EntityCollection<ActivityBusinessTarget> targets = _realizationActivity.getActivitySfa()
                .getActivityTargets();
        if (targets.size() > 0) {
            items.add(new SummaryListAdapter.ItemInfo(SummaryListAdapter.TYPE_TARGET_HEADER, null));
        }
        for (int i = 0; i < targets.size(); i++) {
            items.add(new SummaryListAdapter.ItemInfo(SummaryListAdapter.TYPE_TARGET, targets.get(i)));
        }

        List<BusinessRequest> requests = _realizationActivity.getActivitySfa().getBusinessRequests(false);
        if (requests.size() > 0) {
            items.add(new SummaryListAdapter.ItemInfo(SummaryListAdapter.TYPE_REQUEST_HEADER, null));
        }

        for (final BusinessRequest request : requests) {
            items.add(new SummaryListAdapter.ItemInfo(SummaryListAdapter.TYPE_REQUEST, request));
        }

        final List<BusinessRequest> requests2 = _realizationActivity.getActivitySfa()
                .getBusinessRequestsForNextTimeOnly();
        if (requests2.size() > 0) {
            items.add(new SummaryListAdapter.ItemInfo(SummaryListAdapter.TYPE_REQUEST_NEW_HEADER, null));
        }

        for (final BusinessRequest request2 : requests2) {
            items.add(new SummaryListAdapter.ItemInfo(SummaryListAdapter.TYPE_REQUEST_NEW, request2));
        }

        _adapter.setItems(items);
    }

    /**
     * Runs four independent checks into one ResultCollection: counted unfilled targets and open
     * requests, a new task created in this activity, per-target mandatory mode, and unfinished
     * questionnaires. Several errors can therefore be reported together.
     */
    private ResultCollection resultInternal(ActivitySfa activitySfa) {
        ResultCollection result = new ResultCollection();

        // The first check runs only when this setting is on and the scenario's summary step
        // definition marks completion as mandatory.
        boolean taskToServer = Setting.useTargetAndTaskValidationOnClient();
        if (taskToServer && activitySfa.getScenarioDefinition().getStep(ScenarioStepDefinition.SUMMARY_STEP).getIsCompletionMandatory()) {
            // One counter adds up unfilled targets and OPEN requests, and each part is skipped
            // when SfaConfig allows finishing without it. For example, 1 unmarked target and 2
            // OPEN requests give 3, reported as a single plural error with quantity 3.
            int missingOrganizerOrTargets = 0;
            if (!SfaConfig.canFinishActivityWithoutAllBusinessTargetFilled) {
                final EntityCollection<ActivityBusinessTarget> targets = activitySfa
                        .getActivityTargets();
                for (final ActivityBusinessTarget target : targets) {
                    // Only a null mark counts as unfilled; any non-null mark counts as filled.
                    if (target.isMarkedAsFulfilled() == null) {
                        missingOrganizerOrTargets++;
                    }
                }
            }

            if (!SfaConfig.canFinishActivityWithoutAllTasksFilled) {
                final List<BusinessRequest> requests = activitySfa.getBusinessRequests(false);
                for (final BusinessRequest request : requests) {
                    // equals is called on getState(), so each request must have a non-null state
                    // here.
                    if (request.getState().equals(BusinessRequestState.OPEN)) {
                        missingOrganizerOrTargets++;
                    }
                }
            }
            if (missingOrganizerOrTargets > 0) {
                result.addError(SfaApp.getContext().getResources().getQuantityString(R.plurals.unfiled_task_or_target_error, missingOrganizerOrTargets, missingOrganizerOrTargets));
            }
        }

        boolean createTaskToClient = Setting.useTaskCreationValidationOnClient();
        if (createTaskToClient && activitySfa.getScenarioDefinition().getStep(ScenarioStepDefinition.SUMMARY_STEP).getIsCompletionMandatory()) {
            // Passes if at least one request from getBusinessRequests(true) has this activity's id
            // as its created-in activity id. Otherwise exactly one error is added.
            boolean check = false;
            final List<BusinessRequest> people = activitySfa.getBusinessRequests(true);
            for (final BusinessRequest person : people) {
                if (activitySfa.getId().equals(person.getCreatedInActivityId())) {
                    check = true;
                    break;
                }
            }
            if (!check) {
                result.addError(SfaApp.getContext().getResources().getString(R.string.no_new_customer_task_error));
            }
        }

        // Checks only targets with no fulfillment mark, by mandatory mode. MANDATORY adds an
        // error. MANDATORY_AFTER_DEADLINE adds an error only when a requested date exists and lies
        // before the realization date. WARNING adds a warning, which does not count toward the
        // mandatory total.
        final EntityCollection<ActivityBusinessTarget> targets = activitySfa.getActivityTargets();
        for (final ActivityBusinessTarget target : targets) {
            if (target.getBusinessTarget().getMandatoryMode().equals(MandatoryMode.MANDATORY) && target.isMarkedAsFulfilled() == null) {
                result.addError(SfaApp.getContext().getResources().getString(R.string.activity_business_target_fullfilment_error, target.getName()));
            } else if (target.getBusinessTarget().getMandatoryMode().equals(MandatoryMode.MANDATORY_AFTER_DEADLINE)
                    && target.getBusinessTarget().getRequestedDate() != null
                    && target.getBusinessTarget().getRequestedDate()
                    .before(activitySfa.getRealizationDate())
                    && target.isMarkedAsFulfilled() == null) {
                result.addError(SfaApp.getContext().getResources().getString(R.string.activity_business_target_fullfilment_error, target.getName()));
            } else if (target.getBusinessTarget().getMandatoryMode().equals(MandatoryMode.WARNING) && target.isMarkedAsFulfilled() == null){
                result.addWarning(SfaApp.getContext().getResources().getString(R.string.activity_business_target_fullfilment_warning, target.getName()));
            }
        }

        // Collects the ids of questionnaires completed in this activity, using a filter on
        // activity id and COMPLETED state. The next loop collects the ids of questionnaires linked
        // to the activity's targets, and both sets are passed to getUnfinishedQuestionnaireCount.
        final HashSet<UUID> partial = new HashSet<>();
        final ActivityQuestionnaireFilter activityQuestionnaireFilter = new ActivityQuestionnaireFilter();
        activityQuestionnaireFilter.activityId = activitySfa.getId();
        activityQuestionnaireFilter.state = ActivityQuestionnaireCompletionState.COMPLETED;

        final List<ActivityQuestionnaire> activityQuestionnaires = getDao(ActivityQuestionnaire.class).getByFilter(activityQuestionnaireFilter);
        for (final ActivityQuestionnaire activityQuestionnaire : activityQuestionnaires) {
            partial.add(activityQuestionnaire.getQuestionnaireUid());
        }

        final HashSet<UUID> dailyTasks = new HashSet<>();
        final EntityCollection<ActivityBusinessTarget> activityBusinessTargets = activitySfa.getActivityTargets();
        for (final ActivityBusinessTarget activityBusinessTarget : activityBusinessTargets) {
            // Targets with no business target or no questionnaire are skipped. The set keeps one
            // id when several targets share a questionnaire.
            final UUID questionnaire = activityBusinessTarget.getBusinessTarget() != null ? activityBusinessTarget.getBusinessTarget().getQuestionnaireId() : null;
            if (questionnaire != null) {
                dailyTasks.add(questionnaire);
            }
        }

        int unfinishedQuestionnarieCount = activitySfa.getUnfinishedQuestionnaireCount(partial, dailyTasks);
        // A positive count adds one plural error that carries the count.
        if (unfinishedQuestionnarieCount > 0) {
            result.addError(SfaApp.getContext().getResources().getQuantityString(R.plurals.unfinished_business_target_questionnaire_error, unfinishedQuestionnarieCount, unfinishedQuestionnarieCount));
        }


        return result;
    }
}
