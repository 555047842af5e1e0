/*
 * Assembles the per-tenant synchronisation step. TenantBaseGroup runs it only for tenants with a
 * successful session, and SyncGroup executes the blocks in the order registered here. Which blocks
 * appear depends on whether the tenant is the main one, the synchronisation mode, test mode and
 * the app version check, with FinishBlock always last.
 */
package cz.solmetro.amber.sync.items.groups;

import android.content.Context;

import cz.solmetro.amber.R;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.sync.SyncManager;
import cz.solmetro.amber.sync.SynchronizationMode;
import cz.solmetro.amber.sync.items.blocks.FileDeletionBlock;
import cz.solmetro.amber.sync.items.blocks.FileDownloadBlock;
import cz.solmetro.amber.sync.items.blocks.FileUploadBlock;
import cz.solmetro.amber.sync.items.blocks.FinishBlock;
import cz.solmetro.amber.sync.items.blocks.InitialDownloadBlock;
import cz.solmetro.amber.sync.items.blocks.StartTenantSynchronizationBlock;
import cz.solmetro.amber.sync.items.blocks.UploadLogBlock;
import cz.solmetro.amber.utils.TextUtils;

/**
 * <p/>
 * Class that groups data synchronization blocks for concrete tenant.
 *
 */
public class TenantGroup extends TenantBaseGroup {

    // <editor-fold defaultstate="collapsed" desc="Init">

    /**
     * Creates a new tenant synchronization group with given parenting
     * synchronization manager.
     *
     * @param syncManager Parenting synchronization manager.
     */
    public TenantGroup(SyncManager syncManager, ITenant tenant) {
        // The superclass must store the tenant before registerBlocks runs, since every branch
        // there reads getTenant().
        super(syncManager, tenant);

        registerBlocks();
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Overriden">

    @Override
    public String getName(Context context) {
        // In multitenant use, a tenant with an empty name gets the master title; a single-tenant
        // setup uses one fixed title whatever the tenant's name.
        if (getSyncManager().isMultitenant()) {
            return TextUtils.isEmpty(getTenant().getName())
                    ? // master
                    context.getString(R.string.master_tenant_sync_group_title)
                    : getTenant().getName();
        } else {
            return context.getString(R.string.single_tenant_sync_group_title);
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Synchronization steps">

    /**
     * Registers synchronization blocks owned by this group.
     */
    private void registerBlocks() {
        SyncManager syncManager = getSyncManager();
        SynchronizationMode mode = syncManager.getMode();

        // Relies on ITenant.equals; only tenants other than the main tenant get a start block.
        if (!getTenant().equals(syncManager.getMainTenant())) {
            // start synchronisation for tenant
            registerBlock(new StartTenantSynchronizationBlock(this, getTenant())); // 0
        }

        if (mode.hasUploadPhase()) {
            // Test mode drops the data and file uploads but keeps the download blocks below.
            if (!syncManager.isInTestMode()) {
                registerBlock(syncManager.getUploadSyncBlock(this, getTenant())); // 1
                if (mode.hasBlobProcessing()) {
                    registerBlock(new FileUploadBlock(this, getTenant())); // 2
                }
            }

            // Download blocks are nested inside the upload-phase check, so a mode with only a
            // download phase registers none of them. They are also skipped once the version check
            // reports anything other than NOT_CHECKED or NO_UPDATE.
            if (mode.hasDownloadPhase()
                    && (syncManager.getAppVersionCheck() == SyncManager.AppVersionCheck.NOT_CHECKED
                    || syncManager.getAppVersionCheck() == SyncManager.AppVersionCheck.NO_UPDATE))
            {
                registerBlock(new InitialDownloadBlock(this, getTenant())); // 3
                registerBlock(getSyncManager().getDownloadSyncBlock(this, getTenant())); // 4
                if (getSyncManager().getMode().hasBlobProcessing()) {
                    // files processing
                    // remove deleted files
                    registerBlock(new FileDeletionBlock(this, getTenant())); // 5
                    // download new files
                    registerBlock(new FileDownloadBlock(this, getTenant()));// 6
                }
            }

        }

        // Example: the main tenant in test mode, with upload, download and blob phases and
        // NO_UPDATE, gets InitialDownload, download sync, FileDeletion, FileDownload, then Finish.
        if (!getSyncManager().isInTestMode()) {
            registerBlock(new UploadLogBlock(this, getTenant())); // 7
        }
        registerBlock(new FinishBlock(this, getTenant())); // 8
    }

    // </editor-fold>
}
