/*
 * Describes each synchronization mode by a one-character code, a display-name string resource and
 * nine flags telling which phases run and what the mode updates. The flags are fixed per constant
 * and only read through getters, so code choosing behavior asks the mode, not its name.
 */
package cz.solmetro.amber.sync;

import android.content.Context;

import cz.solmetro.amber.R;
import cz.solmetro.amber.entities.ISfaEnum;

public enum SynchronizationMode implements ISfaEnum {
    /**
     * All nine flags are false.
     */
    NotSet('-', R.string.synchronization_mode_not_set, false, false, false, false, false, false, false, false, false),
    UploadEntities('U', R.string.synchronization_mode_upload_entities, true, true, false, true, false, false, false, true, true),
    /**
     * Shares the upload-entities string resource, so it shows the same name as UploadEntities;
     * only the upload phase and the row-version update are enabled.
     */
    UploadLocations('L', R.string.synchronization_mode_upload_entities, false, false, false, true, false, false, false, false, true),
    /**
     * SyncDifferential and SyncComplete have identical flags and differ only in code and name, so
     * any other difference between them depends on code testing the constant itself.
     */
    SyncDifferential('D', R.string.synchronization_mode_sync_differrential, true, true, true, true, true, true, false, true, true),
    SyncComplete('C', R.string.synchronization_mode_sync_complete, true, true, true, true, true, true, false, true, true),
    /**
     * Same flags as SyncDifferential except that blob processing is off.
     */
    SyncDifferentialWithoutBlob('W', R.string.synchronization_mode_sync_differrential_without_blob, true, true, true, true, true, true, false, false, true),
    /**
     * Runs only the setup phase; it shows progress, processes blobs and updates the row version
     * but not the last sync time.
     */
    SYNCHRONIZATION_SETUP('S', R.string.synchronization_setup, false, true, false, false, false, false, true, true, true),
    /**
     * Locks the main menu like the full modes but skips version check and blob processing and does
     * not update the last sync row version.
     */
    SHORT_SYNC('O', R.string.sync_mode_short, true, true, true, true, false, true, false, false, false);


    private final char _value;
    private final int _resourceId;
    private final boolean _updateLastSyncTime;
    private final boolean _isProgressVisible;
    private final boolean _mainMenuLocked;
    private final boolean _hasUploadPhase;
    private final boolean _hasVersionCheckPhase;
    private final boolean _hasDownloadPhase;
    private final boolean _hasSyncSetupPhase;
    private final boolean _hasBlobProcessing;
    private final boolean _updateLastSyncRowVersion;

    /**
     * Argument order must match every constant's list; all nine flags are booleans, so swapped
     * arguments would still compile.
     */
    SynchronizationMode(char value, int resourceId, boolean updateLastSyncTime, boolean showProgress, boolean mainMenuLocked,
                        boolean hasUploadPhase, boolean hasVersionCheckPhase, boolean hasDownloadPhase,
                        boolean hasSyncSetupPhase, boolean hasBlobProcessing, boolean updateLastSyncRowVersion) {
        _value = value;
        _resourceId = resourceId;
        _updateLastSyncTime = updateLastSyncTime;
        _isProgressVisible = showProgress;
        _mainMenuLocked = mainMenuLocked;
        _hasUploadPhase = hasUploadPhase;
        _hasVersionCheckPhase = hasVersionCheckPhase;
        _hasDownloadPhase = hasDownloadPhase;
        _hasSyncSetupPhase = hasSyncSetupPhase;
        _hasBlobProcessing = hasBlobProcessing;
        _updateLastSyncRowVersion = updateLastSyncRowVersion;
    }

    @Override
    public char getValue() {
        return _value;
    }

    public int getResourceId() {
        return _resourceId;
    }

    public String getName(Context context) {
        // Resolves the name through the given context, so it follows that context's locale.
        return context.getString(_resourceId);
    }

    public boolean updateLastSyncTime() {
        return _updateLastSyncTime;
    }

    public boolean isProgressVisible() { return _isProgressVisible; }

    public boolean isMainMenuLocked() {
        return _mainMenuLocked;
    }

    public boolean hasUploadPhase() {
        return _hasUploadPhase;
    }

    public boolean hasVersionCheckPhase() {
        return _hasVersionCheckPhase;
    }

    public boolean hasDownloadPhase() {
        return _hasDownloadPhase;
    }

    public boolean hasSyncSetupPhase() {
        return _hasSyncSetupPhase;
    }

    public boolean hasBlobProcessing() {
        return _hasBlobProcessing;
    }

    public boolean updateLastSyncRowVersion() {
        return _updateLastSyncRowVersion;
    }

}
