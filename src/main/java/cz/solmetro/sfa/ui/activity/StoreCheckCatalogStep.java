/*
 * Realization step that shows an activity's store checks in one of two modes. In catalog mode it
 * lists every store check for the step's inspection mode. In specific-item mode it shows the SKU
 * list of the single ActivityStoreCheck for the configured store check, creating and saving that
 * record the first time the step opens. The args wrapper decides the mode and supplies the
 * specific item, and most methods reload the ScenarioStep by stepId. Validation and the
 * mandatory-task count report unfinished checks. save recomputes the checked state and may create
 * an order or hand the record over for confirmation. onActivityResult turns a barcode-scan result
 * into the after-scan dialog.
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
import cz.solmetro.sfa.ui.activitysku.ActivitySkuCatalogListFragment;
import cz.solmetro.sfa.ui.activitysku.ActivitySkuListFragment;
import cz.solmetro.sfa.ui.storecheck.ActivityStoreCheckEditMode;
import cz.solmetro.sfa.ui.storecheck.StoreCheckListFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class StoreCheckCatalogStep implements IRealizationStep {
    private final Context context;
    private final UUID stepId;
    private final UUID activityId;
    /**
     * Built once in the constructor; every mode decision and specific-item lookup goes through it.
     */
    private final SpecificItemStepArgumentsData<StoreCheck> args;

    public StoreCheckCatalogStep(final Context context, final UUID stepId, final UUID activityId) {
        this.context = context;
        this.args = new CachedSpecificItemStepArgumentsData<>(new StoreCheckStepArgumentsData(stepId, activityId));
        this.stepId = stepId;
        this.activityId = activityId;
    }

    /**
     * Any exception from the lookup is logged and treated as catalog mode by returning false.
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
    public Fragment createFragment() throws Exception {
        // The step supplies the inspection mode used by the catalog list; it is loaded before the
        // mode check, even though only the catalog branch uses it.
        final ScenarioStep step = SfaApp.getInstance().getDao(ScenarioStep.class).load(this.stepId);

        if (!this.args.isStepForSpecificItem()) {
            return new FragmentWithArgs<>(
                    new StoreCheckListFragment(),
                    new StoreCheckListFragment.Args(this.activityId, step.getInspectionMode(), ActivityStoreCheckDisplayMode.CATALOG)
            ).asFragment();
        } else {
            // In specific-item mode with no item configured, a text page is shown instead of a
            // list.
            if (this.args.specificItem() == null) {
                return new FragmentWithArgs<>(new TextStepFragment(), new TextStepFragment.Args(context.getString(R.string.no_specific_store_check))).asFragment();
            }

            final ActivitySfa activity = SfaApp.getInstance().getDao(ActivitySfa.class).load(this.activityId);
            final ActivityStoreCheckFilter storeCheckFilter = new ActivityStoreCheckFilter();
            storeCheckFilter.state = EntityState.Active;
            storeCheckFilter.activityId = this.activityId;
            storeCheckFilter.storeCheckId = this.args.specificItem().getId();
            // Only the first active match is used; further matches for the same activity and store
            // check are ignored.
            final List<ActivityStoreCheck> storeChecks = SfaApp.getInstance().getDao(ActivityStoreCheck.class).getByFilter(storeCheckFilter);
            ActivityStoreCheck storeCheck = null;
            if (storeChecks.size() > 0) {
                storeCheck = storeChecks.get(0);
            }
            // A missing record is created with its SKUs and saved before the fragment opens, so
            // merely opening the step writes data. In a read-only visit a message page is shown
            // instead and nothing is created.
            if (storeCheck == null) {
                if (activity.isReadOnlyRealization()) {
                    return new FragmentWithArgs<>(new TextStepFragment(), new TextStepFragment.Args(context.getString(R.string.cannot_view_in_read_only_visit))).asFragment();
                }
                storeCheck = new ActivityStoreCheck(activity, args.specificItem());
                storeCheck.createActivitySkus();
                storeCheck.save();
            }
            return ActivitySkuCatalogListFragment.newInstance(storeCheck.getId(), activity.isReadOnlyRealization() ? ActivityStoreCheckEditMode.READ_ONLY : ActivityStoreCheckEditMode.EDITABLE, true);
        }
    }

    @Override
    public String getTitle(final Context context) {
        final ScenarioStep step = SfaApp.getInstance().getDao(ScenarioStep.class).load(this.stepId);
        return step.getName();
    }

    @Override
    public Integer getIcon() {
        return R.drawable.ic_eye;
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
    public boolean preventNextSteps(final ActivitySfa activity) {
        final ScenarioStep step = SfaApp.getInstance().getDao(ScenarioStep.class).load(this.stepId);
        // The step blocks only when it is set to block until fulfilled and the count is positive.
        // A null count, returned on error or when there is no specific item, never blocks.
        if (step.getBlockUntilFulfillment()) {
            final Integer required = this.getNumberOfMandatoryTask(activity);
            return required != null && required > 0;
        }
        return false;
    }

    @Override
    public boolean isEmpty(ActivitySfa activity) throws Exception {
        final ScenarioStep step = SfaApp.getInstance().getDao(ScenarioStep.class).load(this.stepId);
        // Specific-item mode is empty only when no item is configured; catalog mode is empty when
        // the activity has no store checks for the step's inspection mode.
        if (this.args.isStepForSpecificItem()) {
            return this.args.specificItem() == null;
        } else {
            return activity.getStoreChecks(step.getInspectionMode()).size() == 0;
        }
    }

    @Override
    public Integer getNumberOfMandatoryTask(ActivitySfa activity) {
        try {
            if (!this.args.isStepForSpecificItem()) {
                final ScenarioStep step = SfaApp.getInstance().getDao(ScenarioStep.class).load(this.stepId);
                return activity.unfinishedStoreChecks(step.getInspectionMode()).size();
            } else {
                if (this.args.specificItem() == null) {
                    return null;
                }
                // Specific-item mode returns 1 or null and never 0. Callers such as
                // preventNextSteps must therefore treat null as "nothing required".
                return this.args.specificItem().isUnfinished(activity) ? 1 : null;
            }
        } catch (final Exception ex) {
            // A failure is logged and falls through to null, which counts as no mandatory task.
            LogMessage.logException(ex);
        }
        return null;
    }

    @Override
    public ResultCollection realizationFinishValidation(final ActivitySfa activity) {
        final ScenarioStep step = SfaApp.getInstance().getDao(ScenarioStep.class).load(this.stepId);
        // Steps that ignore duties never produce validation errors.
        if (step.getIgnoreDuties()) {
            return null;
        }

        try {
            if (!args.isStepForSpecificItem()) {
                // Returns an empty collection rather than null when every store check is finished.
                final ResultCollection errors = new ResultCollection();
                // Each unfinished store check adds one error with its name. Then, for each
                // ActivityStoreCheck linked to it, another error lists the unchecked SKU names. A
                // third error is added when a header photo is mandatory and the record has none.
                for (final StoreCheck sc : activity.unfinishedStoreChecks(step.getInspectionMode())) {
                    errors.addError(SfaApp.getContext().getResources().getString(R.string.required_activity_store_check_not_checked) + sc.getName());

                    for (ActivityStoreCheck activityStoreCheck : activity.getActivityStoreChecks()) {
                        if (sc.getId().equals(activityStoreCheck.getStoreCheckId())) {
                            errors.addError(SfaApp.getContext().getResources().getString(R.string.required_skus_not_checked) + activityStoreCheck.getUncheckedSkuNames());
                            // je tam povineny photo header
                            if (sc.getCollectHeaderPhoto().equals(CollectAttributeSetting.MANDATORY)) {
                                if (!activityStoreCheck.hasPhoto()) {
                                    errors.addError(SfaApp.getContext().getResources().getString(R.string.required_photo_for_activity_store_check) + sc.getName());
                                }
                            }
                        }
                    }

                }
                return errors;
            } else {
                // Unlike catalog mode, specific-item mode skips validation for a read-only
                // realization and when no item is configured.
                if (args.specificItem() == null) {
                    return null;
                }

                if (activity.isReadOnlyRealization()) {
                    return null;
                }

                if (args.specificItem().isUnfinished(activity)) {
                    final ResultCollection errors = new ResultCollection();
                    errors.addError(SfaApp.getContext().getResources().getString(R.string.required_activity_store_check_not_checked) + args.specificItem().getName());

                    for (ActivityStoreCheck activityStoreCheck : activity.getActivityStoreChecks()) {
                        if (args.specificItem().getId().equals(activityStoreCheck.getStoreCheckId())) {
                            errors.addError(SfaApp.getContext().getResources().getString(R.string.required_skus_not_checked) + activityStoreCheck.getUncheckedSkuNames());

                            // je tam povineny photo header
                            if (activityStoreCheck.getStoreCheck().getCollectHeaderPhoto().equals(CollectAttributeSetting.MANDATORY)) {
                                if (!activityStoreCheck.hasPhoto()) {
                                    errors.addError(SfaApp.getContext().getResources().getString(R.string.required_photo_for_activity_store_check) + activityStoreCheck.getStoreCheck().getName());
                                }
                            }
                        }
                    }

                    return errors;
                }
                return null;
            }
        } catch (final Exception ex) {
            // Any failure is logged and validation passes with null.
            LogMessage.logException(ex);
        }
        return null;
    }

    /**
     * Performs the same active-record lookup as createFragment and save. It returns null when
     * there is no specific item or no matching record, and each call runs a new DAO query.
     */
    private ActivityStoreCheck getActivityStoreCheck() throws Exception {
        if (this.args.specificItem() == null) {
            return null;
        }
        ActivityStoreCheckFilter storeCheckFilter = new ActivityStoreCheckFilter();
        storeCheckFilter.state = EntityState.Active;
        storeCheckFilter.activityId = this.activityId;
        storeCheckFilter.storeCheckId = this.args.specificItem().getId();
        final List<ActivityStoreCheck> storeChecks = SfaApp.getInstance().getDao(ActivityStoreCheck.class).getByFilter(storeCheckFilter);
        ActivityStoreCheck storeCheck = null;
        if (storeChecks.size() > 0) {
            storeCheck = storeChecks.get(0);
        }
        return storeCheck;
    }

    public void onActivityResult(FragmentActivity activity, int requestCode, int resultCode, Bundle data) throws Exception {
        // Only a successful scan result in specific-item mode is handled; every other result is
        // ignored.
        if (this.args.isStepForSpecificItem() && requestCode == RealizationActivity.EXTRA_SCAN_CODE /* BARCODE SCAN INTENT */ && resultCode == Activity.RESULT_OK) {
            final ArrayList<String> barcodes = data.getStringArrayList("cz.solmetro.sfa.scan.BarcodesScannerIntent.SkuIds");
            final List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
            // The dialog is shown once, for the first SKU list fragment found
            for (Fragment f : fragments) {
                if  (f instanceof ActivitySkuListFragment) {
                    try {
                        // The lookup runs twice here. If no record exists, the resulting
                        // NullPointerException is caught below and shown as an unknown-error
                        // toast.
                        ActivitySkuAfterScanDialog f1 = ActivitySkuAfterScanDialog.newInstance(getActivityStoreCheck().getActivity(), barcodes, getActivityStoreCheck());
                        f1.show(activity.getSupportFragmentManager(), "detail");
                    } catch (final Exception ex) {
                        LogMessage.logException(ex);
                        ScreenUtils.showToast(activity.getApplicationContext(), R.string.unknown_error);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void save(IRealizationActivity realizationActivity) {
        try {
            if (this.args.specificItem() != null) {
                final ActivitySfa activity = SfaApp.getInstance().getDao(ActivitySfa.class).load(this.activityId);
                ActivityStoreCheckFilter storeCheckFilter = new ActivityStoreCheckFilter();
                storeCheckFilter.state = EntityState.Active;
                storeCheckFilter.activityId = this.activityId;
                storeCheckFilter.storeCheckId = this.args.specificItem().getId();
                final List<ActivityStoreCheck> storeChecks = SfaApp.getInstance().getDao(ActivityStoreCheck.class).getByFilter(storeCheckFilter);
                ActivityStoreCheck storeCheck = null;
                if (storeChecks.size() > 0) {
                    storeCheck = storeChecks.get(0);
                }
                // Checked state is recomputed and saved only for an existing record outside a
                // read-only visit.
                if (storeCheck != null && !activity.isReadOnlyRealization()) {
                    storeCheck.computeIsChecked();
                    storeCheck.save();
                }

                // Read-only is taken here from realizationActivity, not from the activity. Every
                // getActivityStoreCheck() call re-queries the DAO. If no record exists, the
                // exception is caught below and refreshLastAllowedStep is skipped.
                if (!realizationActivity.getIsReadOnly() && !this.getActivityStoreCheck().getStoreCheck().getOrderCreationMode().equals(StoreCheckOrderCreationMode.NEVER)) {
                    // An order is considered only when some SKU is marked not present and the
                    // current user has ORDER_CREATE permission for the record's area.
                    if (this.getActivityStoreCheck().getActivitySkus().existNotPresentItem() && User.getCurrent().hasPermission(CatalogContainer.Permission.ORDER_CREATE, this.getActivityStoreCheck().getAreaId())) {
                        // ALWAYS creates the order directly, while CONFIRM passes the record to
                        // realizationActivity.processEntity. Any other mode except NEVER does
                        // nothing here.
                        if (this.getActivityStoreCheck().getStoreCheck().getOrderCreationMode().equals(StoreCheckOrderCreationMode.ALWAYS)) {
                            this.getActivityStoreCheck().createOrderFromStoreCheck();
                        } else if (this.getActivityStoreCheck().getStoreCheck().getOrderCreationMode().equals(StoreCheckOrderCreationMode.CONFIRM)) {
                            realizationActivity.processEntity(getActivityStoreCheck());
                        }
                    }
                }
                // Runs only in specific-item mode and only when no earlier step threw.
                realizationActivity.refreshLastAllowedStep();
            }
        } catch (final Exception ex) {
            // Save failures are logged and not passed back to realizationActivity.
            LogMessage.logException(ex);
        }
    }
}
