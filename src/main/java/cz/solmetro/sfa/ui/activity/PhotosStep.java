/*
 * A realization step that shows a photo grid for an activity. Photos attach either to the activity
 * or to its customer, as PhotosStepArgumentsData decides from the step's configuration. Only the
 * fragment and the title depend on data. All other answers are fixed: the step can always be shown
 * and left, reports no mandatory task count, never blocks later steps, is never empty, saves
 * nothing and adds no finish validation.
 */
package cz.solmetro.sfa.ui.activity;

import android.content.Context;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.ui.base.FragmentWithArgs;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ScenarioStep;
import cz.solmetro.sfa.ui.photogrid.PhotoGridFragment;

import java.util.UUID;

public final class PhotosStep implements IRealizationStep {

    private final UUID stepId;
    private final UUID activityId;
    /**
     * Supplies the blob type and the owning entity for the grid.
     */
    private final BlobTypeArgumentsData args;

    public PhotosStep(Context context, UUID stepId, UUID activityId) {
        this.stepId = stepId;
        this.activityId = activityId;

        args = new PhotosStepArgumentsData(stepId, activityId);
    }

    @Override
    public Fragment createFragment() throws Exception {
        // The grid's read-only flag is read from the activity when the fragment is created, so a
        // read-only realization opens the photos without editing.
        return new FragmentWithArgs<>(
                new PhotoGridFragment(),
                new PhotoGridFragment.Args(
                        args.blobTypeId(),
                        args.entityId(),
                        activityId,
                        SfaApp.getInstance().getDao(ActivitySfa.class).load(activityId).isReadOnlyRealization()))
                .asFragment();
    }

    @Override
    public String getTitle(Context context) {
        // The title is the name of the configured scenario step, loaded on each call.
        return SfaApp.getInstance().getDao(ScenarioStep.class).load(stepId).getName();
    }

    @Override
    public Integer getIcon() {
        return R.drawable.ic_photos;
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
        return null;
    }

    @Override
    public boolean preventNextSteps(ActivitySfa activity) {
        return false;
    }

    @Override
    public boolean isEmpty(ActivitySfa activity) throws Exception {
        return false;
    }

    @Override
    public void save(IRealizationActivity activity) {
    }

    @Override
    public ResultCollection realizationFinishValidation(ActivitySfa activity) {
        return null;
    }
}
