/*
 * Provides the store-check step of a visit realization in evaluative mode. When the step is not
 * bound to one store check, it shows the activity's store-check list and counts unfinished checks.
 * When it is bound, it ensures an active ActivityStoreCheck record exists and opens its SKU
 * evaluation list. Saving recomputes the record's checked state and may start order creation for
 * missing SKUs. Validation gathers errors that feed the mandatory-task count and, through it,
 * whether later steps are blocked. Every record lookup re-queries the DAO by activity and
 * store-check id rather than caching the entity.
 */
package cz.solmetro.sfa.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.ui.base.FragmentWithArgs;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivityQuestionnaire;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivitySku;
import cz.solmetro.sfa.entities.ActivityStoreCheck;
import cz.solmetro.sfa.entities.ActivityStoreCheckDisplayMode;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.CollectAttributeSetting;
import cz.solmetro.sfa.entities.ScenarioStep;
import cz.solmetro.sfa.entities.StoreCheck;
import cz.solmetro.sfa.entities.StoreCheckOrderCreationMode;
import cz.solmetro.sfa.filters.ActivityStoreCheckFilter;
import cz.solmetro.sfa.ui.activitysku.ActivitySkuAfterScanDialog;
import cz.solmetro.sfa.ui.activitysku.ActivitySkuEvaluativeListFragment;
import cz.solmetro.sfa.ui.activitysku.ActivitySkuListFragment;
import cz.solmetro.sfa.ui.storecheck.ActivityStoreCheckEditMode;
import cz.solmetro.sfa.ui.storecheck.StoreCheckListFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Knows only the step and activity ids; every entity it uses is loaded on demand from SfaApp DAOs
 * on each call.
 */
public final class StoreCheckEvaluativeStep implements IRealizationStep {

    private final UUID stepId;
    private final Context context;
    /**
     * Built from the same step and activity ids; every method reads the step mode (list or
     * specific item) and the specific StoreCheck through this object.
     */
    private final SpecificItemStepArgumentsData<StoreCheck> args;
    private final UUID activityId;

    /**
     * Any exception while resolving the mode is logged and reported as false, so callers then
     * treat the step as the list variant.
     */
    public boolean isStepForSpecificItem() {
        try {
            return args.isStepForSpecificItem();
        } catch (Exception e) {
            LogMessage.logException(e);
            return false;
        }
    }

    public StoreCheckEvaluativeStep(Context context, UUID stepId, UUID activityId) {
        this.context = context;
        args = new CachedSpecificItemStepArgumentsData<>(new StoreCheckStepArgumentsData(stepId, activityId));
        this.stepId = stepId;
        this.activityId = activityId;
    }

    @Override
    public Fragment createFragment() throws Exception {
        // The step is loaded here only for its inspection mode, which the list branch passes on to
        // filter the store checks shown.
        ScenarioStep step = SfaApp.getInstance().getDao(ScenarioStep.class).load(stepId);
        if (!args.isStepForSpecificItem()) {
            FragmentWithArgs<StoreCheckListFragment, StoreCheckListFragment.Args> fragment = new FragmentWithArgs<>(
                    new StoreCheckListFragment(),
                    new StoreCheckListFragment.Args(activityId, step.getInspectionMode(), ActivityStoreCheckDisplayMode.EVALUATIVE));
            return fragment.asFragment();
        } else {
            // The step is bound to a specific item, but no store check resolved for it, so a plain
            // text message is shown instead of a list.
            if (args.specificItem() == null) {
                FragmentWithArgs<TextStepFragment, TextStepFragment.Args> fragment = new FragmentWithArgs<>(
                        new TextStepFragment(),
                        new TextStepFragment.Args(context.getString(R.string.no_specific_store_check)));
                return fragment.asFragment();
            }

            ActivitySfa activity = SfaApp.getInstance().getDao(ActivitySfa.class).load(activityId);
            ActivityStoreCheckFilter filter = new ActivityStoreCheckFilter();
            filter.state = EntityState.Active;
            filter.activityId = activityId;
            filter.storeCheckId = args.specificItem().getId();
            List<ActivityStoreCheck> list = SfaApp.getInstance().getDao(ActivityStoreCheck.class).getByFilter(filter);
            // Only the first active record matching activity and store check is used; any further
            // matches are ignored here and in save and getActivityStoreCheck.
            ActivityStoreCheck activityStoreCheck = list.size() > 0 ? list.get(0) : null;
            if (activityStoreCheck == null) {
                // A read-only visit cannot create the missing record, so it shows an explanatory
                // text rather than an empty editor.
                if (activity.isReadOnlyRealization()) {
                    FragmentWithArgs<TextStepFragment, TextStepFragment.Args> fragment = new FragmentWithArgs<>(
                            new TextStepFragment(),
                            new TextStepFragment.Args(context.getString(R.string.cannot_view_in_read_only_visit)));
                    return fragment.asFragment();
                }

                // The new record gets its SKU rows and is persisted before its id is handed to the
                // fragment below, so the fragment is given the id of a saved record.
                activityStoreCheck = new ActivityStoreCheck(activity, args.specificItem());
                activityStoreCheck.createActivitySkus();
                activityStoreCheck.save();
            }

            // The same read-only flag that guarded record creation also decides whether the SKU
            // list can be edited.
            return ActivitySkuEvaluativeListFragment.newInstance(
                    activityStoreCheck.getId(),
                    activity.isReadOnlyRealization() ? ActivityStoreCheckEditMode.READ_ONLY : ActivityStoreCheckEditMode.EDITABLE,
                    true);
        }
    }

    @Override
    public String getTitle(Context context) {
        ScenarioStep step = SfaApp.getInstance().getDao(ScenarioStep.class).load(stepId);
        return step.getName();
    }

    @Override
    public Integer getIcon() {
        return R.drawable.ic_eye;
    }

    @Override
    public boolean preventNextSteps(ActivitySfa activity) {
        ScenarioStep step = SfaApp.getInstance().getDao(ScenarioStep.class).load(stepId);
        // Blocking applies only when the step demands fulfilment and the task count is positive; a
        // null count (no specific item, passed validation or an exception) never blocks. Example:
        // list mode with 2 unfinished store checks gives 2, so later steps are blocked.
        if (step.getBlockUntilFulfillment()) {
            Integer numberOfFulfillment = getNumberOfMandatoryTask(activity);
            return numberOfFulfillment != null && numberOfFulfillment > 0;
        }
        return  false;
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
    public void save(IRealizationActivity activityRealization) {
        try {
            // Without a specific store check nothing is saved, and the method returns before
            // refreshLastAllowedStep is called.
            if (args.specificItem() == null) {
                return;
            }

            ActivitySfa activity = SfaApp.getInstance().getDao(ActivitySfa.class).load(activityId);
            ActivityStoreCheckFilter filter = new ActivityStoreCheckFilter();
            filter.state = EntityState.Active;
            filter.activityId = activityId;
            filter.storeCheckId = args.specificItem().getId();
            List<ActivityStoreCheck> list = SfaApp.getInstance().getDao(ActivityStoreCheck.class).getByFilter(filter);
            ActivityStoreCheck activityStoreCheck = list.size() > 0 ? list.get(0) : null;
            // The checked flag is recomputed and stored only for an editable visit; a read-only
            // visit leaves the record untouched.
            if (activityStoreCheck != null && !activity.isReadOnlyRealization()) {
                activityStoreCheck.computeIsChecked();
                activityStoreCheck.save();
            }

            // Order creation is considered only when the realization is editable, the store
            // check's mode is not NEVER, at least one SKU is marked not present, and the current
            // user may create orders in the record's area. Each getActivityStoreCheck call here
            // runs a fresh DAO query.
            if (!activityRealization.getIsReadOnly() &&
                    !(getActivityStoreCheck().getStoreCheck().getOrderCreationMode().equals(StoreCheckOrderCreationMode.NEVER)) &&
                    (getActivityStoreCheck().getActivitySkus().existNotPresentItem()) &&
                    User.getCurrent().hasPermission(CatalogContainer.Permission.ORDER_CREATE, getActivityStoreCheck().getAreaId())) {
                // ALWAYS builds the order directly from the store check; CONFIRM hands the record
                // to the realization's processEntity instead; any other mode does nothing.
                if ((getActivityStoreCheck().getStoreCheck().getOrderCreationMode().equals(StoreCheckOrderCreationMode.ALWAYS))) {
                    getActivityStoreCheck().createOrderFromStoreCheck();
                } else if (getActivityStoreCheck().getStoreCheck().getOrderCreationMode().equals(StoreCheckOrderCreationMode.CONFIRM)) {
                    activityRealization.processEntity(getActivityStoreCheck());
                }
            }

            // Runs after the record has been saved, so the allowed-step range is recomputed from
            // the updated state.
            activityRealization.refreshLastAllowedStep();
        } catch (Exception ex) {
            LogMessage.logException(ex);
        }
    }

    @Override
    public boolean isEmpty(ActivitySfa activity) throws Exception {
        ScenarioStep step = SfaApp.getInstance().getDao(ScenarioStep.class).load(stepId);
        // In specific mode emptiness depends only on whether a store check was resolved; otherwise
        // on whether the activity has any store checks for the step's inspection mode.
        if (args.isStepForSpecificItem()) {
            return args.specificItem() == null;
        }

        return activity.getStoreChecks(step.getInspectionMode()).size() == 0;
    }

    @Override
    public Integer getNumberOfMandatoryTask(ActivitySfa activity) {
        try {
            // List mode returns the count of unfinished store checks, which can be 0, and does not
            // consult realizationFinishValidation, so its mandatory shelf-state and questionnaire
            // errors do not raise this count.
            if (!args.isStepForSpecificItem()) {
                ScenarioStep step = SfaApp.getInstance().getDao(ScenarioStep.class).load(this.stepId);
                return activity.unfinishedStoreChecks(step.getInspectionMode()).size();
            }

            if (args.specificItem() == null) {
                return null;
            }

            // Specific mode collapses validation to 1 when it reports failure; a null result
            // (duties ignored, read-only visit, exception) or a successful one falls through to
            // null. Example: one missing mandatory questionnaire gives 1.
            ResultCollection results = realizationFinishValidation(activity);
            if (results != null && results.isSuccess() == false) {
                return 1;
            }
        } catch (Exception e) {
            LogMessage.logException(e);
        }

        return null;
    }

    @Override
    public ResultCollection realizationFinishValidation(ActivitySfa activity) {
        ScenarioStep step = SfaApp.getInstance().getDao(ScenarioStep.class).load(this.stepId);
        // When the step ignores duties no validation is done at all, and null tells callers there
        // is nothing to report.
        if (step.getIgnoreDuties()) {
            return null;
        }

        try {
            if (!args.isStepForSpecificItem()) {
                ResultCollection results = new ResultCollection();
                // First pass: each unfinished store check gets a not-checked error, then for its
                // matching records the unchecked SKU names and, when a header photo is MANDATORY
                // but absent, a photo error.
                for (StoreCheck storeCheck : activity.unfinishedStoreChecks(step.getInspectionMode())) {
                    results.addError(SfaApp.getContext().getResources().getString(R.string.required_activity_store_check_not_checked) + storeCheck.getName());
                    for (ActivityStoreCheck activityStoreCheck : activity.getActivityStoreChecks()) {
                        if (storeCheck.getId().equals(activityStoreCheck.getStoreCheckId())) {
                            results.addError(SfaApp.getContext().getResources().getString(R.string.required_skus_not_checked) + activityStoreCheck.getUncheckedSkuNames());
                            if (storeCheck.getCollectHeaderPhoto().equals(CollectAttributeSetting.MANDATORY) && !activityStoreCheck.hasPhoto()) {
                                results.addError(SfaApp.getContext().getResources().getString(R.string.required_photo_for_activity_store_check) + storeCheck.getName());
                            }
                        }
                    }
                }
                // Second pass over mandatory store checks only: it inspects SKUs marked not
                // present in each matching record. A store check can therefore receive the
                // not-checked error from both passes.
                for (StoreCheck storeCheck : activity.getStoreChecks(step.getInspectionMode())) {
                    if (storeCheck.getIsMandatory()) {
                        boolean imageValidation = true;
                        for (ActivityStoreCheck activityStoreCheck : activity.getActivityStoreChecks()) {
                            if (storeCheck.getId().equals(activityStoreCheck.getStoreCheckId())) {
                                for (ActivitySku activitySku : activityStoreCheck.getActivitySkus().getNotPresentItems()) {
                                    // A not-present SKU without a result shelf state ends the scan
                                    // of that record and marks the store check as not checked.
                                    if (!activitySku.getShelfState().isResult()) {
                                        imageValidation = false;
                                        break;
                                    } else if (activitySku.getShelfState().isResult() && activitySku.getShelfState().getQuestionnaireId() != null && activitySku.getShelfState().getQuestionnaire().isMandatory()) {
                                        boolean completed = false;
                                        for (ActivityQuestionnaire activityQuestionnaire : activity.getActivityQuestionnaires(storeCheck)) {
                                            if (activityQuestionnaire.getRelatedSkuId() != null && activityQuestionnaire.getRelatedSkuId().equals(activitySku.getSkuUid())) {
                                                completed = true;
                                                break;
                                            }
                                        }
                                        if (!completed) {
                                            results.addError(SfaApp.getContext().getResources().getString(R.string.required_questionnaire_for_activity_sku) + activitySku.getSku().getName());
                                        }
                                    }
                                }
                                // After the first failing record, the remaining records of the
                                // same store check are not inspected.
                                if (!imageValidation) {
                                    break;
                                }
                            }
                        }

                        if (!imageValidation) {
                            results.addError(SfaApp.getContext().getResources().getString(R.string.required_activity_store_check_not_checked) + storeCheck.getName());
                        }
                    }
                }
                // The collection is returned even when nothing was added, so a fully checked
                // activity yields an empty result rather than null.
                return results;
            } else {
                // Specific mode returns null, meaning no errors, when no store check is resolved
                // or the visit is read-only.
                if (args.specificItem() == null) {
                    return null;
                }

                if (activity.isReadOnlyRealization()) {
                    return null;
                }

                ResultCollection results = new ResultCollection();
                // Same checks as the list pass, limited to the bound store check; the photo
                // setting and name are read from the record's own StoreCheck here.
                if (args.specificItem().isUnfinished(activity)) {
                    results.addError(SfaApp.getContext().getResources().getString(R.string.required_activity_store_check_not_checked) + args.specificItem().getName());
                    for (ActivityStoreCheck activityStoreCheck : activity.getActivityStoreChecks()) {
                        if (args.specificItem().getId().equals(activityStoreCheck.getStoreCheckId())) {
                            results.addError(SfaApp.getContext().getResources().getString(R.string.required_skus_not_checked) + activityStoreCheck.getUncheckedSkuNames());
                            if (activityStoreCheck.getStoreCheck().getCollectHeaderPhoto().equals(CollectAttributeSetting.MANDATORY) && !activityStoreCheck.hasPhoto()) {
                                results.addError(SfaApp.getContext().getResources().getString(R.string.required_photo_for_activity_store_check) + activityStoreCheck.getStoreCheck().getName());
                            }
                        }
                    }
                }
                // Mirrors the mandatory pass of list mode for the single bound store check, using
                // its questionnaires for the SKU match.
                if (args.specificItem().getIsMandatory()) {
                    boolean imageValidation = true;
                    for (ActivityStoreCheck activityStoreCheck : activity.getActivityStoreChecks()) {
                        if (args.specificItem().getId().equals(activityStoreCheck.getStoreCheckId())) {
                            for (ActivitySku activitySku : activityStoreCheck.getActivitySkus().getNotPresentItems()) {
                                if (!activitySku.getShelfState().isResult()) {
                                    imageValidation = false;
                                    break;
                                } else if (activitySku.getShelfState().isResult() && activitySku.getShelfState().getQuestionnaireId() != null && activitySku.getShelfState().getQuestionnaire().isMandatory()) {
                                    boolean completed = false;
                                    for (ActivityQuestionnaire activityQuestionnaire : activity.getActivityQuestionnaires(args.specificItem())) {
                                        if (activityQuestionnaire.getRelatedSkuId() != null && activityQuestionnaire.getRelatedSkuId().equals(activitySku.getSkuUid())) {
                                            completed = true;
                                            break;
                                        }
                                    }
                                    if (!completed) {
                                        results.addError(SfaApp.getContext().getResources().getString(R.string.required_questionnaire_for_activity_sku) + activitySku.getSku().getName());
                                    }
                                }
                            }

                            if (!imageValidation) {
                                break;
                            }
                        }
                    }

                    if (!imageValidation) {
                        results.addError(SfaApp.getContext().getResources().getString(R.string.required_activity_store_check_not_checked) + args.specificItem().getName());
                    }
                }
                return results;
            }
        } catch (Exception e) {
            // A failure anywhere in validation is logged and ends in null, which
            // getNumberOfMandatoryTask treats as no outstanding task.
            LogMessage.logException(e);
        }
        return null;
    }

    /**
     * Scan results are handled only for a step bound to a specific store check; the list variant
     * ignores them.
     */
    public void onActivityResult(FragmentActivity activity, int requestCode, int resultCode, Bundle data) throws Exception {
        if (!args.isStepForSpecificItem()) {
            return;
        }

        // Request code 4 carries the SKU ids returned by the barcode scanner
        if (requestCode == RealizationActivity.EXTRA_SCAN_CODE && resultCode == Activity.RESULT_OK) {
            // The scanner result carries SKU ids as a string list under this extra key.
            ArrayList<String> scannedIds = data.getStringArrayList("cz.solmetro.sfa.scan.BarcodesScannerIntent.SkuIds");

            boolean found = false;
            // The scan is acted on only while an ActivitySkuListFragment is among the activity's
            // current fragments; otherwise the scanned ids are dropped.
            List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment instanceof ActivitySkuListFragment) {
                    found = true;

                    break;
                }
            }
            if (!found) {
                return;
            }

            try {
                // The dialog receives the record's activity, the scanned ids and the record
                // itself, and is shown under the tag detail. Any failure, including a missing
                // record, is logged and reported to the user as an unknown-error toast.
                ActivitySkuAfterScanDialog
                        .newInstance(getActivityStoreCheck().getActivity(), scannedIds, getActivityStoreCheck())
                        .show(activity.getSupportFragmentManager(), "detail");
            } catch (Exception e) {
                LogMessage.logException(e);
                ScreenUtils.showToast(activity.getApplicationContext(), R.string.unknown_error);
            }
        }
    }

    /**
     * Uses the same active-state, activity and store-check filter as createFragment and save,
     * returning null when no store check is bound or no active record exists.
     */
    private ActivityStoreCheck getActivityStoreCheck() throws Exception {
        if (args.specificItem() == null) {
            return null;
        }
        ActivityStoreCheckFilter filter = new ActivityStoreCheckFilter();
        filter.state = EntityState.Active;
        filter.activityId = activityId;
        filter.storeCheckId = args.specificItem().getId();
        List<ActivityStoreCheck> list = SfaApp.getInstance().getDao(ActivityStoreCheck.class).getByFilter(filter);
        return list.size() > 0 ? list.get(0) : null;
    }
}
