/*
 * Drives one store-check step of an activity's realization, in one of two modes set by the step's
 * arguments: list mode covers every store check of the step's inspection mode, while specific-item
 * mode covers a single store check resolved through args. The step reloads its ScenarioStep by
 * stepId on each call instead of keeping it. createFragment picks the screen, and on first display
 * in an editable visit it creates and saves the ActivityStoreCheck record that save later updates.
 * save may also create an order or pass the record to the realization activity.
 * getNumberOfMandatoryTask feeds preventNextSteps, and realizationFinishValidation turns
 * unfinished store checks into error messages.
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
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityStoreCheck;
import cz.solmetro.sfa.entities.ActivityStoreCheckDisplayMode;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.CollectAttributeSetting;
import cz.solmetro.sfa.entities.ScenarioStep;
import cz.solmetro.sfa.entities.StoreCheck;
import cz.solmetro.sfa.entities.StoreCheckOrderCreationMode;
import cz.solmetro.sfa.filters.ActivityStoreCheckFilter;
import cz.solmetro.sfa.ui.activitysku.ActivitySkuListFragment;
import cz.solmetro.sfa.ui.storecheck.ActivityStoreCheckEditMode;
import cz.solmetro.sfa.ui.storecheck.StoreCheckListFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class StoreCheckStep
        implements IRealizationStep {
    private final Context context;
    private final UUID stepId;
    private final UUID activityId;
    /**
     * Answers whether the step targets one store check and which one, always for this step and
     * activity; every mode decision in this class goes through it.
     */
    private final SpecificItemStepArgumentsData<StoreCheck> args;

    public StoreCheckStep(Context context, UUID stepId, UUID activityId) {
        this.context = context;
        this.args = new CachedSpecificItemStepArgumentsData<>(new StoreCheckStepArgumentsData(stepId, activityId));
        this.stepId = stepId;
        this.activityId = activityId;
    }

    /**
     * Any failure during the lookup is logged and reported as list mode rather than thrown.
     */
    public boolean isStepForSpecificItem() {
        try {
            return this.args.isStepForSpecificItem();
        } catch (Exception ex) {
            LogMessage.logException(ex);
            return false;
        }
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
    public Fragment createFragment() throws Exception {
        // Loaded before the mode check, although only list mode uses its inspection mode.
        ScenarioStep scenarioStep = SfaApp.getInstance().getDao(ScenarioStep.class).load(this.stepId);

        if (!this.args.isStepForSpecificItem()) {
            return new FragmentWithArgs(new StoreCheckListFragment(), new StoreCheckListFragment.Args(this.activityId, scenarioStep.getInspectionMode(), ActivityStoreCheckDisplayMode.LIST)).asFragment();
        }

        // A null item means the arguments named codes but none resolved to a store check of this
        // activity, so only a message is shown.
        if (this.args.specificItem() == null) {
            return new FragmentWithArgs(new TextStepFragment(), new TextStepFragment.Args(context.getString(R.string.no_specific_store_check))).asFragment();
        } else {
            ActivitySfa activity = SfaApp.getInstance().getDao(ActivitySfa.class).load(this.activityId);
            ActivityStoreCheckFilter activityStoreCheckFilter = new ActivityStoreCheckFilter();
            activityStoreCheckFilter.state = EntityState.Active;
            activityStoreCheckFilter.activityId = this.activityId;
            activityStoreCheckFilter.storeCheckId = this.args.specificItem().getId();

            List<ActivityStoreCheck> activityStoreCheckList = SfaApp.getInstance().getDao(ActivityStoreCheck.class).getByFilter(activityStoreCheckFilter);
            // The filter limits the query to active records of this activity and this store check;
            // if several match, the first returned is used.
            ActivityStoreCheck activityStoreCheck = null;
            if (activityStoreCheckList.size() > 0) {
                activityStoreCheck = activityStoreCheckList.get(0);
            }

            // A read-only visit cannot create the missing record, so it gets a message instead.
            // Otherwise the record is created with its SKUs and saved first, so the SKU list opens
            // on a persisted id.
            if (activityStoreCheck == null) {
                if (activity.isReadOnlyRealization()) {
                    return new FragmentWithArgs(new TextStepFragment(), new TextStepFragment.Args(context.getString(R.string.cannot_view_in_read_only_visit))).asFragment();
                } else {

                    activityStoreCheck = new ActivityStoreCheck(activity, this.args.specificItem());
                    activityStoreCheck.createActivitySkus();
                    activityStoreCheck.save();
                }
            }

            return ActivitySkuListFragment.newInstance(activityStoreCheck.getId(), activity.isReadOnlyRealization() ? ActivityStoreCheckEditMode.READ_ONLY : ActivityStoreCheckEditMode.EDITABLE, true);
        }
    }

    @Override
    public String getTitle(Context context) {
        ScenarioStep scenarioStep = SfaApp.getInstance().getDao(ScenarioStep.class).load(this.stepId);
        return scenarioStep.getName();
    }

    @Override
    public Integer getIcon() {
        return R.drawable.ic_eye;
    }

    @Override
    public boolean preventNextSteps(ActivitySfa activity) {
        ScenarioStep scenarioStep = SfaApp.getInstance().getDao(ScenarioStep.class).load(this.stepId);
        // Blocks only when the step requires fulfilment and the count is positive. A null count
        // never blocks, for example when the specific item is already finished or the count
        // failed. In list mode, 2 unfinished store checks give 2, so the step blocks.
        if (scenarioStep.getBlockUntilFulfillment()) {
            Integer numberOfTask = this.getNumberOfMandatoryTask(activity);
            return numberOfTask != null && numberOfTask > 0;
        } else {
            return false;
        }
    }

    @Override
    public void save(IRealizationActivity activity) {
        try {
            // Only specific-item mode with a resolved item does any work here; list mode saves
            // nothing. Exceptions are logged and swallowed, so save never throws to its caller.
            if (this.args.specificItem() != null) {
                ActivitySfa sfa = SfaApp.getInstance().getDao(ActivitySfa.class).load(this.activityId);
                ActivityStoreCheckFilter activityStoreCheckFilter = new ActivityStoreCheckFilter();
                activityStoreCheckFilter.state = EntityState.Active;
                activityStoreCheckFilter.activityId = this.activityId;
                activityStoreCheckFilter.storeCheckId = this.args.specificItem().getId();

                List<ActivityStoreCheck> activityStoreCheckList = SfaApp.getInstance().getDao(ActivityStoreCheck.class).getByFilter(activityStoreCheckFilter);
                ActivityStoreCheck activityStoreCheck = null;
                if (activityStoreCheckList.size() > 0) {
                    activityStoreCheck = activityStoreCheckList.get(0);
                }

                // The checked state is recomputed and stored only when a record exists and the
                // visit is editable.
                if (activityStoreCheck != null && (!sfa.isReadOnlyRealization())) {
                    activityStoreCheck.computeIsChecked();
                    activityStoreCheck.save();
                }

                // Order handling needs all four conditions: an editable activity, an
                // order-creation mode other than NEVER, at least one SKU not present, and the
                // ORDER_CREATE permission in the record's area. Each getActivityStoreCheck call
                // runs the filtered query again.
                if (!activity.getIsReadOnly() && !this.getActivityStoreCheck().getStoreCheck().getOrderCreationMode().equals(StoreCheckOrderCreationMode.NEVER) && this.getActivityStoreCheck().getActivitySkus().existNotPresentItem() && User.getCurrent().hasPermission(CatalogContainer.Permission.ORDER_CREATE, this.getActivityStoreCheck().getAreaId())) {
                    // ALWAYS creates the order at once, while CONFIRM hands the record to the
                    // realization activity; any other mode does nothing.
                    if (this.getActivityStoreCheck().getStoreCheck().getOrderCreationMode().equals(StoreCheckOrderCreationMode.ALWAYS)) {
                        this.getActivityStoreCheck().createOrderFromStoreCheck();
                    }
                    else if (this.getActivityStoreCheck().getStoreCheck().getOrderCreationMode().equals(StoreCheckOrderCreationMode.CONFIRM)) {
                        activity.processEntity(this.getActivityStoreCheck());
                    }
                }

                // Runs after the record and any order are handled, so the activity works from the
                // updated state.
                activity.refreshLastAllowedStep();
            }
        } catch (Exception ex) {
            LogMessage.logException(ex);
        }
    }

    @Override
    public boolean isEmpty(ActivitySfa activity) throws Exception {
        // In specific-item mode the step is empty when no item resolved. In list mode it is empty
        // when the activity has no store checks for the step's inspection mode.
        ScenarioStep scenarioStep = SfaApp.getInstance().getDao(ScenarioStep.class).load(this.stepId);
        return this.args.isStepForSpecificItem() ? args.specificItem() == null : activity.getStoreChecks(scenarioStep.getInspectionMode()).size() == 0;
    }

    @Override
    public Integer getNumberOfMandatoryTask(ActivitySfa activity) {
        try {
            if (!this.args.isStepForSpecificItem()) {
                ScenarioStep scenarioStep = SfaApp.getInstance().getDao(ScenarioStep.class).load(this.stepId);
                return activity.unfinishedStoreChecks(scenarioStep.getInspectionMode()).size();
            } else if (this.args.specificItem() == null) {
                return null;
            } else {
                return this.args.specificItem().isUnfinished(activity) ? 1 : null;
            }
        } catch (Exception ex) {
            LogMessage.logException(ex);
            return null;
        }
    }

    @Override
    public ResultCollection realizationFinishValidation(ActivitySfa activity) {
        ScenarioStep scenarioStep = SfaApp.getInstance().getDao(ScenarioStep.class).load(this.stepId);
        // Steps that ignore duties report nothing, returning null rather than an empty collection.
        if (scenarioStep.getIgnoreDuties()) {
            return null;
        } else {
            try {
                if (!this.args.isStepForSpecificItem()) {
                    // For each unfinished store check this adds its name, then for each matching
                    // record the unchecked SKU names, plus a photo error when a header photo is
                    // mandatory and missing. For example, one unfinished check with one matching
                    // record and a missing mandatory photo gives 3 errors. With nothing
                    // unfinished, the result is an empty collection, not null.
                    ResultCollection result = new ResultCollection();
                    for (StoreCheck unfinishedStoreCheck : activity.unfinishedStoreChecks(scenarioStep.getInspectionMode())) {
                        result.addError(SfaApp.getContext().getResources().getString(R.string.required_activity_store_check_not_checked) + unfinishedStoreCheck.getName());

                        for (ActivityStoreCheck activityStoreCheck : activity.getActivityStoreChecks()) {
                            if (unfinishedStoreCheck.getId().equals(activityStoreCheck.getStoreCheckId())) {
                                result.addError(SfaApp.getContext().getResources().getString(R.string.required_skus_not_checked) + activityStoreCheck.getUncheckedSkuNames());

                                if (unfinishedStoreCheck.getCollectHeaderPhoto().equals(CollectAttributeSetting.MANDATORY) && (!activityStoreCheck.hasPhoto())) {
                                    result.addError(SfaApp.getContext().getResources().getString(R.string.required_photo_for_activity_store_check) + unfinishedStoreCheck.getName());
                                }
                            }
                        }
                    }
                    return result;
                } else //noinspection RedundantIfStatement
                    if (this.args.specificItem() == null) {
                        return null;
                    } else {
                        // if isReadOnly
                        if (activity.isReadOnlyRealization()) {
                            return null;
                        }

                        // specific store check
                        //noinspection RedundantIfStatement
                        if (!this.args.specificItem().isUnfinished(activity)) {
                            return null;

                        } else {
                            // Mirrors list mode for the single item, except that the photo rule
                            // and name come from each record's own store check.
                            ResultCollection result = new ResultCollection();
                            result.addError(SfaApp.getContext().getResources().getString(R.string.required_activity_store_check_not_checked) + this.args.specificItem().getName());

                            for (ActivityStoreCheck activityStoreCheck : activity.getActivityStoreChecks()) {
                                if (this.args.specificItem().getId().equals(activityStoreCheck.getStoreCheckId())) {
                                    result.addError(SfaApp.getContext().getResources().getString(R.string.required_skus_not_checked) + activityStoreCheck.getUncheckedSkuNames());

                                    if (activityStoreCheck.getStoreCheck().getCollectHeaderPhoto().equals(CollectAttributeSetting.MANDATORY) && (!activityStoreCheck.hasPhoto())) {
                                        result.addError(SfaApp.getContext().getResources().getString(R.string.required_photo_for_activity_store_check) + activityStoreCheck.getStoreCheck().getName());
                                    }
                                }
                            }
                            return result;
                        }
                    }
            } catch (Exception ex) {
                LogMessage.logException(ex);
                return null;
            }
        }
    }

    /**
     * Acts only in specific-item mode and only for an OK result of the scan request. It forwards
     * the scanned SKU ids to the first ActivitySkuListFragment the fragment manager returns; all
     * other results are ignored.
     */
    public void onActivityResult(FragmentActivity fragmentActivity, int requestCode, int resultCode, Bundle extras) throws Exception {
        // request code 4 is the barcode SKU scan
        if (this.args.isStepForSpecificItem() && (requestCode == RealizationActivity.EXTRA_SCAN_CODE)) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<String> skuIds = extras.getStringArrayList("cz.solmetro.sfa.scan.BarcodesScannerIntent.SkuIds");
                List<Fragment> fragments = fragmentActivity.getSupportFragmentManager().getFragments();
                for (Fragment item : fragments) {
                    if (item instanceof ActivitySkuListFragment) {
                        ((ActivitySkuListFragment) item).onSkusScan(skuIds);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Runs the same active-record query as createFragment and save. Returns null when no item
     * resolved or no active record exists yet.
     */
    private ActivityStoreCheck getActivityStoreCheck() throws Exception {
        if (this.args.specificItem() == null) {
            return null;
        }

        ActivityStoreCheckFilter activityStoreCheckFilter = new ActivityStoreCheckFilter();
        activityStoreCheckFilter.state = EntityState.Active;
        activityStoreCheckFilter.activityId = this.activityId;
        activityStoreCheckFilter.storeCheckId = this.args.specificItem().getId();

        List<ActivityStoreCheck> activityStoreCheckList = SfaApp.getInstance().getDao(ActivityStoreCheck.class).getByFilter(activityStoreCheckFilter);
        ActivityStoreCheck activityStoreCheck = null;
        if (activityStoreCheckList.size() > 0) {
            activityStoreCheck = activityStoreCheckList.get(0);
        }

        return activityStoreCheck;
    }
}
