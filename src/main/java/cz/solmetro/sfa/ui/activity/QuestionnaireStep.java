/*
 * A realization step for questionnaires that works in one of two modes, chosen by the step's
 * arguments. Without a specific item code, it shows the list of activity-related questionnaires
 * and reports unfinished ones as errors. With a code, it resolves one standalone questionnaire and
 * shows its questions. In that mode the constructor finds or creates the activity's questionnaire
 * record and keeps its id, which createFragment opens. resultInternal builds the error list behind
 * the mandatory task count, the blocking of later steps and the finish validation.
 */
package cz.solmetro.sfa.ui.activity;

import android.content.Context;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.FragmentWithArgs;
import cz.solmetro.amber.utils.Result;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.ActivityQuestionnaireListData;
import cz.solmetro.sfa.entities.ActivityQuestionnaire;
import cz.solmetro.sfa.entities.ActivityQuestionnaireCompletionState;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.Questionnaire;
import cz.solmetro.sfa.entities.QuestionnaireType;
import cz.solmetro.sfa.entities.ScenarioStep;
import cz.solmetro.sfa.filters.ActivityQuestionnaireFilter;
import cz.solmetro.sfa.ui.questionnaire.QuestionListActivity;
import cz.solmetro.sfa.ui.questionnaire.QuestionnaireListFragment;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class QuestionnaireStep implements IRealizationStep {

    private final SpecificItemStepArgumentsData<Questionnaire> args;
    private final UUID stepId;
    private final UUID activityId;
    /**
     * Set only by the constructor, in specific-item mode. It stays null when no item matches, when
     * a read-only activity has no record, or when setup throws.
     */
    private UUID activityQuestionnaireId;
    private final Context context;

    public QuestionnaireStep(Context context, UUID stepId, UUID activityId) {
        this.context = context;
        this.args = new CachedSpecificItemStepArgumentsData<>(new QuestionnaireStepArgumentsData(stepId, activityId));
        this.stepId = stepId;
        this.activityId = activityId;

        // Initiate state
        try {
            // Generic mode needs no record, so nothing is prepared for it.
            if (args.isStepForSpecificItem() && args.specificItem() != null) {
                final ActivitySfa activity = SfaApp.getInstance().getDao(ActivitySfa.class).load(activityId);

                final ActivityQuestionnaireFilter filter = new ActivityQuestionnaireFilter();
                filter.activityId = activityId;
                filter.questionnaireId = args.specificItem().getId();
                final List<ActivityQuestionnaire> existingQuestionnaires = SfaApp.getInstance().getDao(ActivityQuestionnaire.class).getByFilter(filter);

                final ActivityQuestionnaire questionnaire;
                // No record yet links this questionnaire to this activity.
                if (existingQuestionnaires.size() == 0) {
                    if (activity.isReadOnlyRealization()) {
                        // We are in the read only activity and activity questionnaire doesn't exist
                        return;
                    } else {
                        // We are not in read only activity, so we should create the activity questionnaire
                        List<ActivityQuestionnaire> previousActivityQuestionnaires = null;
                        // Previous results are searched for only when the questionnaire is set to
                        // copy them.
                        if (args.specificItem().getCopyPreviousResult()) {
                            // Check for previous results reusing
                            final ActivityQuestionnaireFilter filterForPreviousResults = new ActivityQuestionnaireFilter();
                            // Looks for one completed record of the same questionnaire, for the
                            // same customer and area, from any other activity.
                            filterForPreviousResults.state = ActivityQuestionnaireCompletionState.COMPLETED;
                            filterForPreviousResults.customerId = activity.getCustomerId();
                            filterForPreviousResults.areaId = activity.getAreaId();
                            filterForPreviousResults.notActivityId = activityId;
                            filterForPreviousResults.questionnaireId = args.specificItem().getId();
                            filterForPreviousResults.limitRows = 1L;

                            previousActivityQuestionnaires = SfaApp.getInstance().getDao(ActivityQuestionnaire.class).getByFilter(filterForPreviousResults);
                        }

                        if (previousActivityQuestionnaires != null
                                && previousActivityQuestionnaires.size() > 0) {
                            // The found record is passed as the last argument, to seed the new
                            // record.
                            questionnaire = new ActivityQuestionnaire(
                                    activity,
                                    args.specificItem(),
                                    null,
                                    null,
                                    previousActivityQuestionnaires.get(0));
                        } else {
                            questionnaire = new ActivityQuestionnaire(activity, args.specificItem(), null, null);
                        }
                    }
                } else {
                    // An existing record is reused; if several exist, the first one returned is
                    // used.
                    questionnaire = existingQuestionnaires.get(0);
                }

                // Saved in both branches, including when the record already existed.
                questionnaire.save();
                activityQuestionnaireId = questionnaire.getId();
            }
        } catch (Exception x) {
            // Errors are only logged; the step is still constructed, with the record id left null.
            LogMessage.logException(x);
        }
    }

    @Override
    public Fragment createFragment() throws Exception {
        // Three outcomes are possible: the list of activity-related questionnaires in generic
        // mode, a text message when the configured code matches no questionnaire, or the question
        // list of the prepared record.
        if (!args.isStepForSpecificItem()) {
            // Show questionnaire list
            return QuestionnaireListFragment.newInstance(QuestionnaireType.ACTIVITY_RELATED);
        }

        if (args.specificItem() == null) {
            // Show a message that the questionnaire doesn't exist
            return new FragmentWithArgs<>(
                    new TextStepFragment(),
                    new TextStepFragment.Args(context.getString(R.string.no_specific_questionnaire)))
                    .asFragment();
        }

        final ActivitySfa activity = SfaApp.getInstance().getDao(ActivitySfa.class).load(activityId);
        // A read-only activity without a record has nothing to show, so a message replaces the
        // questions.
        if (activityQuestionnaireId == null && activity.isReadOnlyRealization()) {
            // Show a message that the questionnaire cannot be viewed (has not been filled yet) in read only activity
            return new FragmentWithArgs<>(
                    new TextStepFragment(),
                    new TextStepFragment.Args(context.getString(R.string.cannot_view_in_read_only_visit)))
                    .asFragment();
        }

        // Opens the prepared record, read-only exactly when the activity's realization is
        // read-only.
        return QuestionListActivity.QuestionListFragment.newInstance(
                null,
                activity.isReadOnlyRealization(),
                activityQuestionnaireId,
                true);
    }

    @Override
    public String getTitle(Context context) {
        return SfaApp.getInstance().getDao(ScenarioStep.class).load(stepId).getName();
    }

    @Override
    public Integer getIcon() {
        return R.drawable.ic_speech_balloon_question;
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
    public Integer getNumberOfMandatoryTask(ActivitySfa activity) {
        // Counts only ERROR results, one per unfinished check, so the count is 0 when nothing is
        // unfinished.
        ResultCollection result = resultInternal(activity);
        List<Result> errors = result.getResults(Result.ResultType.ERROR);
        return errors == null ? null : errors.size();
    }

    @Override
    public boolean preventNextSteps(ActivitySfa activity) {
        final ScenarioStep step = SfaApp.getInstance().getDao(ScenarioStep.class).load(stepId);
        // Blocking applies only when the step is configured to block until fulfilled; then any
        // error count above 0 stops the later steps.
        if (step.getBlockUntilFulfillment()) {
            final Integer mandatoryTaskCount = getNumberOfMandatoryTask(activity);
            return mandatoryTaskCount != null && mandatoryTaskCount > 0;
        }

        return false;
    }

    @Override
    public boolean isEmpty(ActivitySfa activity) throws Exception {
        // Empty only in specific-item mode when no questionnaire matches the configured code.
        return args.isStepForSpecificItem() && args.specificItem() == null;
    }

    @Override
    public void save(IRealizationActivity activity) {
        activity.refreshLastAllowedStep();
    }

    @Override
    public ResultCollection realizationFinishValidation(ActivitySfa activity) {
        final ScenarioStep step = SfaApp.getInstance().getDao(ScenarioStep.class).load(stepId);
        // A step that ignores duties adds no finish errors, though getNumberOfMandatoryTask still
        // counts them.
        if (step.getIgnoreDuties()) {
            return null;
        }

        return resultInternal(activity);
    }

    /**
     * Runs two independent checks, and each can add at most one error.
     */
    private ResultCollection resultInternal(ActivitySfa activity) {
        final ResultCollection result = new ResultCollection();

        try {
            if (!args.isStepForSpecificItem()) {
                // Add error if there is open activity relating questionnaire
                final int unfinished = ActivityQuestionnaireListData.getUnfinishedCount(
                        activity,
                        Collections.singletonList(QuestionnaireType.ACTIVITY_RELATED),
                        null);
                // The message uses the plural form for the count, with the count inserted; for
                // example, 3 unfinished questionnaires give one error built with quantity 3.
                if (unfinished > 0) {
                    result.addError(
                            SfaApp.getContext().getResources().getQuantityString(R.plurals.unfinished_questionnaire_error, unfinished, unfinished));
                }
            }

            // Counts only standalone-step questionnaires with this item's code.
            if (args.specificItem() != null) {
                // Add error if there is not 100% finished standalone questionnaire proceeded in activity
                final int unfinished = ActivityQuestionnaireListData.getUnfinishedCount(
                        activity,
                        Collections.singletonList(QuestionnaireType.STANDALONE_ACTIVITY_STEP),
                        args.specificItem().getCode());
                if (unfinished > 0) {
                    result.addError(
                            SfaApp.getContext().getResources().getQuantityString(R.plurals.unfinished_questionnaire_error, unfinished, unfinished));
                }
            }

            return result;
        } catch (Exception e) {
            LogMessage.logException(e);
        }
        // Reached only when a check throws; the exception is logged and null is returned instead
        // of a partial collection.
        return null;
    }
}
