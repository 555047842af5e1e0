/*
 * Runs a two-step query in the background. It first collects the active instances that match both
 * the promo action and the customer, then loads the active blobs of the promo-action-instance blob
 * type whose parents are those instances, newest first. Only Blob is passed to setObservedClasses.
 */
package cz.solmetro.sfa.ui.promoaction;

import android.content.Context;

import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.filters.BlobFilter;
import cz.solmetro.amber.ui.base.ResultLoaderBase;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.PromoAction;
import cz.solmetro.sfa.entities.PromoActionInstance;
import cz.solmetro.sfa.filters.PromoActionInstanceFilter;

import java.util.UUID;

public class PromoActionPhotoListLoader extends ResultLoaderBase<EntityCollection<Blob>> {
    private final PromoAction _promoAction;
    private final UUID _customerId;

    public PromoActionPhotoListLoader(Context context, PromoAction promoAction, UUID customerId) {
        super(context);
        setObservedClasses(Blob.class);
        _promoAction = promoAction;
        _customerId = customerId;
    }

    @Override
    protected EntityCollection<Blob> loadInBackgroundSafe() {
        // load promo action instances of the customer
        PromoActionInstanceFilter filter = new PromoActionInstanceFilter();
        filter.promoActionId = _promoAction.getId();
        filter.customerId = _customerId;
        filter.state = EntityState.Active;
        // This collection is used only for its ids, which become the parent ids of the blob filter
        // below.
        EntityCollection<PromoActionInstance> instances = new EntityCollection<>(getDao(PromoActionInstance.class), filter);

        // load blobs
        BlobFilter blobFilter = new BlobFilter();
        blobFilter.state = EntityState.Active;
        blobFilter.typeId = CatalogContainer.BlobTypes.PROMO_ACTION_INSTANCE_BLOB_TYPE;
        blobFilter.parentIds = instances.toIdList();
        // Sorting by created date descending puts the newest photo at position 0.
        blobFilter.sorting = BlobFilter.getSortingByCreatedDateDesc();
        return new EntityCollection<>(getDao(Blob.class), blobFilter);
    }
}
