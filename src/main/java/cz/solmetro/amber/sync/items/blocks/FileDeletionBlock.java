/*
 * Decides which of a tenant's downloaded, pending or missing files have outlived their retention,
 * and registers a deletion step for each. Retention days come from blob types and sub types that
 * have a client persistence, then from lifespan settings of the default org unit, all kept in one
 * map keyed by type or sub type id. Blobs are queried twice, first by type ids and then by sub
 * type ids, on one reused filter. The two results are merged without duplicates, and each blob is
 * checked against its creation day.
 */
package cz.solmetro.amber.sync.items.blocks;

import android.content.Context;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.R;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.BlobSubType;
import cz.solmetro.amber.entities.BlobType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LifespanOfBlobFilesByType;
import cz.solmetro.amber.entities.OrgUnitSetting;
import cz.solmetro.amber.filters.BlobFilter;
import cz.solmetro.amber.filters.BlobSubTypeFilter;
import cz.solmetro.amber.filters.BlobTypeFilter;
import cz.solmetro.amber.sync.items.groups.SyncGroup;
import cz.solmetro.amber.sync.items.steps.BlobDeletionStep;
import cz.solmetro.amber.utils.DateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class FileDeletionBlock extends TenantBaseBlock {

    public FileDeletionBlock(SyncGroup group, ITenant tenant) {
        super(group, tenant);
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.sync_file_deletion);
    }

    @Override
    public void prepareForTenant() throws Exception {
        prepareSafe(new Runnable() {
            @Override
            public void run() {
                prepareInternal();
            }

        }, getContext().getString(R.string.sync_error));
    }

    /**
     * In test mode no steps are registered, so the block has nothing to run.
     */
    private void prepareInternal() {
        if (getSyncManager().isInTestMode()) {
            return;
        }

        // filePersistences maps a type or sub type id to its retention days; addedFileIds holds
        // the ids already in the result list, so the second query adds no blob twice.
        Map<UUID, Integer> filePersistences = new HashMap<UUID, Integer>();
        Set<UUID> addedFileIds = new HashSet<>();

        // Generate filter for query Blobs that needs to be deleted
        BlobFilter blobFilter = new BlobFilter();
        blobFilter.state = EntityState.Active;
        blobFilter.syncStates = Arrays.asList(
                Blob.SyncState.Downloaded,
                Blob.SyncState.NotDownloaded,
                Blob.SyncState.Missing);

        BlobTypeFilter blobTypeFilter = new BlobTypeFilter();
        blobTypeFilter.state = EntityState.Active;
        blobTypeFilter.isClientFilePersistenceNull = false;
        List<BlobType> blobTypes = getDao(BlobType.class).getByFilter(blobTypeFilter, getTenant());
        blobFilter.typeIds = new ArrayList<>(blobTypes.size());
        // Each active type with a non-null persistence adds its days to the map and its id to the
        // first query.
        if (blobTypes.size() > 0) {
            for (BlobType blobType : blobTypes) {
                filePersistences.put(blobType.getId(), blobType.getClientFilePersistence());
                blobFilter.typeIds.add(blobType.getId());
            }
        }

        UUID orgUnitId = getApplication().getDefaultOrgUnitId();
        if (null != orgUnitId) {
            LifespanOfBlobFilesByType lifespanOfBlobFilesByType =
                    new LifespanOfBlobFilesByType(orgUnitId);
            // A setting owned by a BlobType replaces that type's own days, since put overwrites
            // the earlier entry, and adds the type id to the query.
            for (OrgUnitSetting orgUnitSetting : lifespanOfBlobFilesByType) {
                if (orgUnitSetting.getOwnerInstanceType().equals(Application
                        .getInstance().getServerType(BlobType.class))) {
                    filePersistences.put(orgUnitSetting.getOwnerId(),
                            orgUnitSetting.getValueDecimal().intValue());

                    blobFilter.typeIds.add(orgUnitSetting.getOwnerId());
                }
            }
        }
        
        List<Blob> blobs = getDao(Blob.class).getByFilter(blobFilter, getTenant());
        for (Blob blob : blobs) {
            addedFileIds.add(blob.getId());
        }
        
        // Cleared so the type ids do not carry over into the second query on the reused filter.
        blobFilter.typeIds = null;

        BlobSubTypeFilter blobSubTypeFilter = new BlobSubTypeFilter();
        blobSubTypeFilter.state = EntityState.Active;
        blobSubTypeFilter.isClientFilePersistenceNull = false;
        List<BlobSubType> blobSubTypes = getDao(BlobSubType.class).getByFilter(blobSubTypeFilter, getTenant());
        if (blobSubTypes.size() > 0) {
            // subTypeIds stays null when no sub type has a persistence; the org unit loop below
            // creates it when it is needed.
            blobFilter.subTypeIds = new ArrayList<UUID>(blobSubTypes.size());
            for (BlobSubType blobSubType : blobSubTypes) {
                blobFilter.subTypeIds.add(blobSubType.getId());
                filePersistences.put(blobSubType.getId(), blobSubType.getClientFilePersistence());
            }
        }
        
        if (null != orgUnitId) {
            LifespanOfBlobFilesByType lifespanOfBlobFilesByType =
                    new LifespanOfBlobFilesByType(orgUnitId);
            for (OrgUnitSetting orgUnitSetting : lifespanOfBlobFilesByType) {
                if (orgUnitSetting.getOwnerInstanceType().equals(Application
                        .getInstance().getServerType(BlobSubType.class))) {
                    filePersistences.put(orgUnitSetting.getOwnerId(),
                            orgUnitSetting.getValueDecimal().intValue());

                    // the list is only created above when some sub type has a persistence
                    if (blobFilter.subTypeIds == null) {
                        blobFilter.subTypeIds = new ArrayList<UUID>();
                    }
                    blobFilter.subTypeIds.add(orgUnitSetting.getOwnerId());
                }
            }
        }
        // If the first query found nothing, the sub type results are used as they are; otherwise
        // only blobs whose id is not yet in addedFileIds are appended.
        List<Blob> subBlobs = getDao(Blob.class).getByFilter(blobFilter, getTenant());
        if (subBlobs.size() > 0) {
            if (blobs.size() == 0) {
                blobs = subBlobs;
            } else {
                for (Blob blobSub : subBlobs) {
                    if (addedFileIds.contains(blobSub.getId()))
                        continue;
                    else {
                        addedFileIds.add(blobSub.getId());
                       blobs.add(blobSub);
                    } 
                }
            }
        }
        
        blobFilter.subTypeIds = null;

        Date nowDateTime = new Date();
        for (Blob blob : blobs) {
            Integer filePersistence = null;
            // A sub type's days take precedence. The type's days are used only when the blob has
            // no sub type or its sub type has no entry, and a blob with neither gets no step.
            if (blob.getSubTypeId() != null) {
                filePersistence = filePersistences.get(blob.getSubTypeId());
            }
            if (filePersistence == null) {
                filePersistence = filePersistences.get(blob.getTypeId());
            }
            if (filePersistence != null) {
                // Delete blob if now DateTime after Blob DateCreated with added filePersistence
                if (nowDateTime.after(DateUtils.addDays(DateUtils.getDatePart(blob.getDateCreated()), filePersistence))) {
                    registerStep(new BlobDeletionStep(this, getTenant(), blob), 1);
                }
            }
        }
    }

}
