/*
 * A realization step that shows secondary placements with photos and checks that they are
 * complete. It creates the list fragment with the activity id and the display type taken from the
 * step's arguments data. Validation walks the placement tuples and the activity's questionnaires
 * and records each problem as an ERROR result. The number of those errors decides whether later
 * steps are blocked. Any exception during validation is reduced to a single unknown-error result.
 */
package cz.solmetro.sfa.ui.secondaryplacement;

import android.content.Context;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.FragmentWithArgs;
import cz.solmetro.amber.utils.Result;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivityQuestionnaire;
import cz.solmetro.sfa.entities.ActivityQuestionnaireCompletionState;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ScenarioStep;
import cz.solmetro.sfa.entities.SecondaryPlacementInstance;
import cz.solmetro.sfa.entities.SecondaryPlacementTuple;
import cz.solmetro.sfa.entities.SecondaryPlacementTupleCollection;
import cz.solmetro.sfa.filters.ActivityQuestionnaireFilter;
import cz.solmetro.sfa.ui.activity.IRealizationActivity;
import cz.solmetro.sfa.ui.activity.IRealizationStep;

import java.util.HashSet;
import java.util.List;
import java.util.UUID;

public final class SecondaryPlacementWithPhotoStep implements IRealizationStep {

    private final UUID stepId;
    private final UUID activityId;
    /**
     * Built from the step id; it supplies the display type used for the fragment, isEmpty and
     * validation alike.
     */
    private final SecondaryPlacementStepArgumentsData args;

    public SecondaryPlacementWithPhotoStep(Context context, UUID stepId, UUID activityId) {
        this.stepId = stepId;
        this.activityId = activityId;
        this.args = new StandardSecondaryPlacementStepArgumentsData(stepId);

    }

    @Override
    public Fragment createFragment() throws Exception {
        // The arguments bundle is attached to a new fragment instance.
        return new FragmentWithArgs(
                new SecondaryPlacementWithPhotoFragment(),
                new SecondaryPlacementWithPhotoFragment.Args(
                        this.activityId,
                        this.args.displayItems()
                )
        ).asFragment();
    }

    @Override
    public String getTitle(Context context) {
        // The title is the scenario step's name, loaded by step id on every call.
        ScenarioStep scenarioStep = SfaApp.getInstance().getDao(ScenarioStep.class).load(stepId);
        return scenarioStep.getName();
    }

    @Override
    public Integer getIcon() {
        return R.drawable.ic_cabinet_warning;
    }

    @Override
    public boolean preventNextSteps(ActivitySfa activity) {
        ScenarioStep scenarioStep = SfaApp.getInstance().getDao(ScenarioStep.class).load(stepId);
        // Steps are blocked only when the scenario step is configured to block until fulfilled,
        // and then only if validation reports at least one error; for example, two errors give 2,
        // which blocks.
        if (!scenarioStep.getBlockUntilFulfillment()) {
            return false;
        }
        Integer numberOfMandatoryTask = getNumberOfMandatoryTask(activity);
        return numberOfMandatoryTask != null && numberOfMandatoryTask > 0;
    }

    @Override
    public boolean isEmpty(ActivitySfa activity) throws Exception {
        // Empty means the activity has no placements of this step's display type.
        return activity.getSecondaryPlacements(args.displayItems()).size() == 0;
    }

    @Override
    public Integer getNumberOfMandatoryTask(ActivitySfa activitySfa) {
        // A null list from getResults gives null, which preventNextSteps treats as nothing to
        // block.
        List<Result> results = resultInternal(activitySfa).getResults(Result.ResultType.ERROR);
        return results == null ? null : results.size();
    }

    @Override
    public ResultCollection realizationFinishValidation(ActivitySfa activitySfa) {
        ScenarioStep scenarioStep = SfaApp.getInstance().getDao(ScenarioStep.class).load(stepId);
        // When the step ignores duties, no validation collection is returned at all.
        return scenarioStep.getIgnoreDuties() ? null : resultInternal(activitySfa);
    }

    private ResultCollection resultInternal(ActivitySfa activitySfa) {
        try {

            ResultCollection result = new ResultCollection();

            SecondaryPlacementTupleCollection secondaryPlacementTuples
                    = new SecondaryPlacementTupleCollection(activitySfa, this.args.displayItems());


            // First rule: a mandatory placement that is valid on the realization date, can be
            // checked and has no instance yet. Second rule: an instance whose isCheckedAndValid is
            // null or FALSE. A single tuple can hit only one of the two, since one needs a missing
            // instance and the other an existing one.
            for (SecondaryPlacementTuple t : secondaryPlacementTuples) {
                if (
                        t.getSecondaryPlacement().getIsCheckMandatory() &&
                                t.getSecondaryPlacement().isValid(activitySfa.getRealizationDate()) &&
                                t.getSecondaryPlacementInstance() == null &&
                                t.canBeCheck()) {
                    result.addError(SfaApp.getInstance().getString(
                            R.string.required_secondary_placement_check_not_checked,
                            t.getSecondaryPlacement().getName()
                    ));
                }
                if (t.getSecondaryPlacementInstance() != null
                        && (t.getSecondaryPlacementInstance().isCheckedAndValid() == null
                        || !t.getSecondaryPlacementInstance().isCheckedAndValid())) {
                    result.addError(SfaApp.getInstance().getString(
                            R.string.secondary_placement_check_is_not_valid,
                            t.getSecondaryPlacement().getName()
                    ));
                }
            }

            // Questionnaires already completed in this activity, collected by questionnaire uid.
            HashSet<UUID> completedQuestionnaireIds = new HashSet<>();

            ActivityQuestionnaireFilter questionnaireFilter = new ActivityQuestionnaireFilter();
            questionnaireFilter.activityId = activitySfa.getId();
            questionnaireFilter.state = ActivityQuestionnaireCompletionState.COMPLETED;

            for (ActivityQuestionnaire questionnaire : SfaApp.getInstance()
                    .getDao(ActivityQuestionnaire.class).getByFilter(questionnaireFilter)) {
                completedQuestionnaireIds.add(questionnaire.getQuestionnaireUid());
            }

            HashSet<UUID> secondaryPlacementInstanceQuestionnaireIds = new HashSet<>();

            // Instances without a placement, or whose placement has no questionnaire id, add
            // nothing to the set.
            for (SecondaryPlacementInstance instance : activitySfa.getSecondaryPlacementInstances()) {
                UUID questionnaireId;
                if (instance.getSecondaryPlacement() != null) {
                    questionnaireId = instance.getSecondaryPlacement().getQuestionnaireId();
                } else {
                    questionnaireId = null;
                }
                if (questionnaireId != null) {
                    secondaryPlacementInstanceQuestionnaireIds.add(questionnaireId);
                }
            }

            // The activity counts the unfinished questionnaires from both sets, and any positive
            // count adds one pluralized error; for example, 3 unfinished questionnaires give a
            // single error whose text carries 3.
            final int numberOfNotCompletedQuestionnaires = activitySfa
                    .getUnfinishedQuestionnaireCount(completedQuestionnaireIds,
                            secondaryPlacementInstanceQuestionnaireIds);

            if (numberOfNotCompletedQuestionnaires > 0) {
                result.addError(SfaApp.getContext().getResources()
                        .getQuantityString(
                                R.plurals.unfinished_secondary_placement_questionnaire_error,
                                numberOfNotCompletedQuestionnaires, numberOfNotCompletedQuestionnaires));
            }

            return result;
        } catch (Exception ex) {
            // After logging, a single ERROR is returned, so getNumberOfMandatoryTask yields 1 and
            // a blocking step stays blocked.
            LogMessage.logException(ex);
            return new ResultCollection(new Result(Result.ResultType.ERROR, SfaApp.getResString(R.string.unknown_error)));
        }
    }

    @Override
    public boolean canDisplay() {
        // The step can always be displayed.
        return true;
    }

    @Override
    public boolean canLeave() {
        // Leaving is never refused here; completeness is enforced by preventNextSteps and
        // realizationFinishValidation instead.
        return true;
    }

    @Override
    public void save(IRealizationActivity activityData) {
    }
}
