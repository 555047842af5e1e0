/*
 * Decides which blob type and owner a photo step uses by parsing the scenario step's arguments
 * text. When the text is BlobType=CustomerPhotos, photos use the customer blob type and belong to
 * the activity's customer. Otherwise they use the activity photo type and belong to the activity.
 */
package cz.solmetro.sfa.ui.activity;

import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.ScenarioStep;

import java.util.UUID;

public final class PhotosStepArgumentsData implements BlobTypeArgumentsData {

    private final UUID stepId;
    private final UUID activityId;

    public PhotosStepArgumentsData(UUID stepId, UUID activityId) {
        this.stepId = stepId;
        this.activityId = activityId;
    }

    @Override
    public UUID blobTypeId() {
        return isForCustomer() ? CatalogContainer.BlobTypes.CUSTOMER_BLOB_TYPE : CatalogContainer.BlobTypes.ACTIVITY_PHOTO_TYPE;
    }

    @Override
    public UUID entityId() {
        return isForCustomer()
                ? SfaApp.getInstance().getDao(ActivitySfa.class).load(activityId).getCustomerId()
                : activityId;
    }

    private boolean isForCustomer() {
        // Only outer whitespace is trimmed and parts are compared case-insensitively, so
        // "blobtype=customerphotos" matches, but "BlobType = CustomerPhotos" and
        // "BlobType=CustomerPhotos=x" (three parts) do not.
        final String forWhat = SfaApp.getInstance().getDao(ScenarioStep.class).load(stepId).getArgumentsData().trim();
        if (!forWhat.isEmpty()) {
            final String[] params = forWhat.split("=");
            if (params.length == 2
                    && params[0].equalsIgnoreCase("BlobType")
                    && params[1].equalsIgnoreCase("CustomerPhotos")) {
                return true;
            }
        }
        return false;
    }
}
