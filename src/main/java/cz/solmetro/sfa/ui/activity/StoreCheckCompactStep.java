/*
 * Runs one visit-realization scenario step that shows store checks in compact form. If the step is
 * not tied to one StoreCheck, it shows a list of every store check for the step's inspection mode.
 * If it is tied to one, it shows the compact SKU list of that check's ActivityStoreCheck record.
 * Most methods reload the ScenarioStep by id and query the first active ActivityStoreCheck
 * matching the activity and store check, so the only state held between calls is in the argument
 * data object. createFragment may create and save that record on first display, and save later
 * recomputes its checked flag and may start order creation.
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
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityStoreCheck;
import cz.solmetro.sfa.entities.ActivityStoreCheckDisplayMode;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.CollectAttributeSetting;
import cz.solmetro.sfa.entities.ScenarioStep;
import cz.solmetro.sfa.entities.StoreCheck;
import cz.solmetro.sfa.entities.StoreCheckOrderCreationMode;
import cz.solmetro.sfa.filters.ActivityStoreCheckFilter;
import cz.solmetro.sfa.ui.activitysku.ActivitySkuAfterScanDialog;
import cz.solmetro.sfa.ui.activitysku.ActivitySkuCompactListFragment;
import cz.solmetro.sfa.ui.activitysku.ActivitySkuListFragment;
import cz.solmetro.sfa.ui.storecheck.ActivityStoreCheckEditMode;
import cz.solmetro.sfa.ui.storecheck.StoreCheckListFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class StoreCheckCompactStep implements IRealizationStep
{
    /**
     * Wrapped in CachedSpecificItemStepArgumentsData around StoreCheckStepArgumentsData. Every
     * method reads the specific-item flag and the bound StoreCheck through this one object.
     */
    private final SpecificItemStepArgumentsData<StoreCheck> args;
    private final UUID stepId;
    private final UUID activityId;
    /**
     * Used only to resolve message strings in createFragment. Validation messages use
     * SfaApp.getContext() instead, and getTitle ignores its own context parameter.
     */
    private final Context context;

    public StoreCheckCompactStep(Context context, UUID stepId, UUID activityId)
    {
        this.context = context;
        this.args = new CachedSpecificItemStepArgumentsData<StoreCheck>(new StoreCheckStepArgumentsData(stepId, activityId));
        this.stepId = stepId;
        this.activityId = activityId;
    }

    /**
     * Exception-tolerant wrapper for callers that cannot handle checked exceptions. Any failure
     * while reading the argument data is logged and reported as false, the same as a step that
     * covers all store checks.
     */
    public boolean isStepForSpecificItem()
    {
        try
        {
            return args.isStepForSpecificItem();
        }
        catch (Exception e)
        {
            LogMessage.logException(e);
            return false;
        }
    }

    @Override
    public Fragment createFragment() throws Exception
    {
        // Loaded up front even though only the list branch uses the step's inspection mode.
        ScenarioStep step = SfaApp.getInstance().getDao(ScenarioStep.class).load(this.stepId);

        if (!this.args.isStepForSpecificItem())
        {
            // The list shows the activity's store checks limited to the step's inspection mode,
            // drawn in COMPACT display mode.
            StoreCheckListFragment.Args specificArgs = new StoreCheckListFragment.Args(
                    this.activityId, step.getInspectionMode(), ActivityStoreCheckDisplayMode.COMPACT);
            return new FragmentWithArgs<StoreCheckListFragment, StoreCheckListFragment.Args>(
                    new StoreCheckListFragment(), specificArgs).asFragment();
        }
        else
        {
            StoreCheck specificStoreCheck = this.args.specificItem();

            // The step is bound to a specific item but none resolves, so a text notice replaces
            // the list.
            if (specificStoreCheck == null)
            {
                TextStepFragment.Args args = new TextStepFragment.Args(this.context.getString(R.string.no_specific_store_check));
                return new FragmentWithArgs<TextStepFragment, TextStepFragment.Args>(new TextStepFragment(), args).asFragment();
            }
            else
            {
                ActivitySfa activitySfa = SfaApp.getInstance().getDao(ActivitySfa.class).load(this.activityId);
                ActivityStoreCheckFilter filter = new ActivityStoreCheckFilter();
                filter.state = EntityState.Active;
                filter.activityId = this.activityId;
                filter.storeCheckId = this.args.specificItem().getId();
                List<ActivityStoreCheck> activityStoreChecks = SfaApp.getInstance().getDao(ActivityStoreCheck.class).getByFilter(filter);
                // Only the first active match is used; if the query returns several, the rest are
                // ignored here and in save and getActivityStoreCheck.
                final ActivityStoreCheck actSC = (activityStoreChecks.size() > 0) ? activityStoreChecks.get(0) : null;
                if (actSC == null)
                {
                    // A read-only visit must not create records, so without an existing
                    // ActivityStoreCheck there is nothing to show.
                    if (activitySfa.isReadOnlyRealization())
                    {
                        TextStepFragment.Args args = new TextStepFragment.Args(this.context.getString(R.string.cannot_view_in_read_only_visit));
                        return new FragmentWithArgs<TextStepFragment, TextStepFragment.Args>(new TextStepFragment(), args).asFragment();
                    }
                    else
                    {
                        // First display in an editable visit creates the ActivityStoreCheck and
                        // its SKU rows and saves them before the fragment opens, so the SKU list
                        // gets a persisted id.
                        ActivityStoreCheck checkToSave = new ActivityStoreCheck(activitySfa, this.args.specificItem());
                        checkToSave.createActivitySkus();

                        checkToSave.save();
                        return ActivitySkuCompactListFragment.newInstance(checkToSave.getId(), activitySfa.isReadOnlyRealization() ? ActivityStoreCheckEditMode.READ_ONLY : ActivityStoreCheckEditMode.EDITABLE, true);
                    }
                }
                else
                {
                    // An existing record is reused. The edit mode follows the visit's read-only
                    // flag, so a read-only visit can still view SKUs collected earlier.
                    return ActivitySkuCompactListFragment.newInstance(actSC.getId(), activitySfa.isReadOnlyRealization() ? ActivityStoreCheckEditMode.READ_ONLY : ActivityStoreCheckEditMode.EDITABLE, true);
                }
            }
        }
    }

    @Override
    public String getTitle(Context context)
    {
        // The title is the scenario step's configured name, read fresh from the database on each
        // call.
        ScenarioStep step = SfaApp.getInstance().getDao(ScenarioStep.class).load(this.stepId);
        return step.getName();
    }

    @Override
    public Integer getIcon()
    {
        return R.drawable.ic_eye;
    }
    @Override
    public boolean canLeave(){
        return true;
    }
    @Override
    public boolean canDisplay(){
        return true;
    }

    /**
     * Blocks later steps only when the step is set to block until fulfilled and at least one
     * mandatory task is open. For example, a count of 2 returns true, while 0 or null returns
     * false.
     */
    @Override
    public boolean preventNextSteps(ActivitySfa activity)
    {
        ScenarioStep step = SfaApp.getInstance().getDao(ScenarioStep.class).load(this.stepId);

        if (step.getBlockUntilFulfillment())
        {
            Integer count = this.getNumberOfMandatoryTask(activity);

            // A null count, from a missing or finished specific item or from a failure, counts as
            // nothing outstanding.
            if (count == null)
            {
                return false;
            }
            else if (count > 0)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    /**
     * Runs only for a step bound to a specific store check. Any exception is logged and swallowed,
     * so the rest of the save, including refreshLastAllowedStep, is then skipped.
     */
    @Override
    public void save(IRealizationActivity realizationActivity)
    {
        try
        {
            if (this.args.specificItem() != null)
            {
                ActivitySfa activitySfa = SfaApp.getInstance().getDao(ActivitySfa.class).load(this.activityId);
                ActivityStoreCheckFilter filter = new ActivityStoreCheckFilter();
                filter.state = EntityState.Active;
                filter.activityId = this.activityId;
                filter.storeCheckId = this.args.specificItem().getId();
                List<ActivityStoreCheck> activityStoreChecks = SfaApp.getInstance().getDao(ActivityStoreCheck.class).getByFilter(filter);
                ActivityStoreCheck actSC = (activityStoreChecks.size() > 0) ? activityStoreChecks.get(0) : null;

                if (actSC != null)
                {
                    // The checked flag is recomputed and stored only when the visit is editable,
                    // so read-only visits leave saved data untouched.
                    if (!activitySfa.isReadOnlyRealization())
                    {
                        actSC.computeIsChecked();
                        actSC.save();
                    }
                }

                // This second guard uses the host activity's read-only flag, not the one on the
                // ActivitySfa. Each getActivityStoreCheck call below re-runs the same database
                // query.
                if (!realizationActivity.getIsReadOnly())
                {
                    // Order creation is considered only when the store check allows it (mode other
                    // than NEVER) and at least one SKU is marked not present.
                    if (!this.getActivityStoreCheck().getStoreCheck().getOrderCreationMode().equals(StoreCheckOrderCreationMode.NEVER) && this.getActivityStoreCheck().getActivitySkus().existNotPresentItem())
                    {

                        // The user also needs ORDER_CREATE permission for the record's area;
                        // without it no order is made, whatever the mode.
                        if (User.getCurrent().hasPermission(CatalogContainer.Permission.ORDER_CREATE, this.getActivityStoreCheck().getAreaId()))
                        {

                            if (this.getActivityStoreCheck().getStoreCheck().getOrderCreationMode().equals(StoreCheckOrderCreationMode.ALWAYS))
                            {
                                // ALWAYS builds the order straight from the store check with no
                                // user step.
                                this.getActivityStoreCheck().createOrderFromStoreCheck();
                            }
                            else if (this.getActivityStoreCheck().getStoreCheck().getOrderCreationMode().equals(StoreCheckOrderCreationMode.CONFIRM))
                            {
                                // CONFIRM hands the record to the host activity through
                                // processEntity instead of creating the order here.
                                realizationActivity.processEntity(this.getActivityStoreCheck());
                            }
                        }

                    }
                }
                // Called last, after the checked flag may have changed, so the host re-evaluates
                // how far the user may go.
                realizationActivity.refreshLastAllowedStep();
            }
        }
        catch (Exception e)
        {
            LogMessage.logException(e);
        }
    }

    /**
     * A specific-item step is empty when its StoreCheck does not resolve. Otherwise it is empty
     * when the activity has no store checks for the step's inspection mode.
     */
    @Override
    public boolean isEmpty(ActivitySfa activity) throws Exception
    {
        ScenarioStep step = SfaApp.getInstance().getDao(ScenarioStep.class).load(this.stepId);

        if (this.args.isStepForSpecificItem())
        {
            return this.args.specificItem() == null;
        }
        else
        {
            return activity.getStoreChecks(step.getInspectionMode()).size() == 0;
        }
    }

    /**
     * Returns the count of unfinished store checks for the step's inspection mode. In
     * specific-item mode it returns 1 if that check is unfinished and null otherwise, never 0.
     * Failures are logged and return null.
     */
    @Override
    public Integer getNumberOfMandatoryTask(ActivitySfa activity)
    {
        try
        {
            if (!this.args.isStepForSpecificItem())
            {
                ScenarioStep step = SfaApp.getInstance().getDao(ScenarioStep.class).load(this.stepId);

                return activity.unfinishedStoreChecks(step.getInspectionMode()).size();
            }
            else
            {
                StoreCheck specificStoreCheck = this.args.specificItem();

                if (specificStoreCheck == null)
                {
                    return null;
                }

                return this.args.specificItem().isUnfinished(activity) ? 1 : null;
            }
        }
        catch (Exception e)
        {
            LogMessage.logException(e);
            return null;
        }
    }

    @Override
    public ResultCollection realizationFinishValidation(ActivitySfa activity)
    {
        ScenarioStep step = SfaApp.getInstance().getDao(ScenarioStep.class).load(this.stepId);

        // Steps set to ignore duties skip validation entirely; null means nothing to report.
        if (step.getIgnoreDuties())
        {
            return null;
        }

        try
        {
            if (!this.args.isStepForSpecificItem())
            {
                // May return an empty collection when all checks are finished. Unlike the
                // specific-item branch, this path does not skip read-only visits.
                ResultCollection resultCollection = new ResultCollection();
                for (StoreCheck sc : activity.unfinishedStoreChecks(step.getInspectionMode()))
                {
                    // Each message is the resource text with the name appended directly, with no
                    // separator added here.
                    resultCollection.addError(SfaApp.getContext().getResources().getString(R.string.required_activity_store_check_not_checked) + sc.getName());

                    for (ActivityStoreCheck activityStoreCheck : activity.getActivityStoreChecks())
                    {
                        if (sc.getId().equals(activityStoreCheck.getStoreCheckId()))
                        {
                            resultCollection.addError(SfaApp.getContext().getResources().getString(R.string.required_skus_not_checked) + activityStoreCheck.getUncheckedSkuNames());

                            // For example, an unfinished check with mandatory header photo and no
                            // photo yields three errors: not checked, unchecked SKU names, and
                            // missing photo.
                            if (sc.getCollectHeaderPhoto().equals(CollectAttributeSetting.MANDATORY) && !activityStoreCheck.hasPhoto())
                            {
                                resultCollection.addError(SfaApp.getContext().getResources().getString(R.string.required_photo_for_activity_store_check) + sc.getName());
                            }
                        }
                    }
                }
                return resultCollection;
            }
            else
            {
                StoreCheck specificStoreCheck = this.args.specificItem();

                if (specificStoreCheck == null)
                {
                    return null;
                }

                // Read-only visits cannot be fixed by the user, so no errors are reported for
                // them.
                if (activity.isReadOnlyRealization())
                {
                    return null;
                }

                if (this.args.specificItem().isUnfinished(activity))
                {
                    ResultCollection resultCollection = new ResultCollection();

                    resultCollection.addError(SfaApp.getContext().getResources().getString(R.string.required_activity_store_check_not_checked) + this.args.specificItem().getName());

                    for (ActivityStoreCheck activityStoreCheck : activity.getActivityStoreChecks())
                    {
                        if (this.args.specificItem().getId().equals(activityStoreCheck.getStoreCheckId()))
                        {
                            resultCollection.addError(SfaApp.getContext().getResources().getString(R.string.required_skus_not_checked) + activityStoreCheck.getUncheckedSkuNames());

                            // This branch reads the photo setting and name through the record's
                            // own StoreCheck, where the list branch uses the StoreCheck from the
                            // unfinished list.
                            if (activityStoreCheck.getStoreCheck().getCollectHeaderPhoto().equals(CollectAttributeSetting.MANDATORY) && !activityStoreCheck.hasPhoto())
                            {
                                resultCollection.addError(SfaApp.getContext().getResources().getString(R.string.required_photo_for_activity_store_check) + activityStoreCheck.getStoreCheck().getName());
                            }
                        }
                    }

                    return resultCollection;
                }
                else
                {
                    return null;
                }
            }
        }
        catch (Exception e)
        {
            LogMessage.logException(e);
            return null;
        }
    }

    /**
     * Ignored unless the step is bound to a specific store check and the scan ended with
     * RESULT_OK.
     */
    public void onActivityResult(final FragmentActivity activity, int requestCode, int resultCode, Bundle returnData) throws Exception
    {
        // request code 4 carries the result of the barcode scanner
        if (this.args.isStepForSpecificItem() && requestCode == RealizationActivity.EXTRA_SCAN_CODE && resultCode == Activity.RESULT_OK)
        {
            // The scanner returns the matched SKU ids as a string list under this key.
            final ArrayList<String> skus = returnData.getStringArrayList("cz.solmetro.sfa.scan.BarcodesScannerIntent.SkuIds");

            for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            {
                // The dialog opens only when an ActivitySkuListFragment is among the current
                // fragments. The loop breaks after the first one, so at most one dialog tagged
                // "detail" is shown.
                if (fragment instanceof ActivitySkuListFragment)
                {
                    try
                    {
                        ActivitySkuAfterScanDialog
                                .newInstance(this.getActivityStoreCheck().getActivity(), skus, this.getActivityStoreCheck())
                                .show(activity.getSupportFragmentManager(), "detail");
                    }
                    catch (Exception e)
                    {
                        // A failure while building or showing the dialog is logged, and the user
                        // gets a generic error toast instead of a crash.
                        LogMessage.logException(e);
                        ScreenUtils.showToast(activity.getApplicationContext(), R.string.unknown_error);
                    }

                    break;
                }
            }
        }
    }

    /**
     * Re-runs the same active-record query each time it is called. It returns null when the step
     * has no bound StoreCheck or no matching record exists.
     */
    private ActivityStoreCheck getActivityStoreCheck() throws Exception
    {
        StoreCheck storeCheck = this.args.specificItem();

        if (storeCheck == null)
        {
            return null;
        }

        ActivityStoreCheckFilter filter = new ActivityStoreCheckFilter();
        filter.state = EntityState.Active;
        filter.activityId = this.activityId;
        filter.storeCheckId = storeCheck.getId();
        List<ActivityStoreCheck> all = SfaApp.getInstance().getDao(ActivityStoreCheck.class).getByFilter(filter);

        return all.size() > 0 ? all.get(0) : null;
    }
}
