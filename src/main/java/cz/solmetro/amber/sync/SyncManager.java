/*
 * Holds the state of one synchronization run and lets sync groups and blocks query and update it.
 * initNewSync must come first: it stores credentials and the ISyncService, creates the
 * RemoteServerService, resets flags, registers a session for the main tenant and seeds the group
 * list with an InitializationGroup. During the run, further groups, tenants and setup definitions
 * are appended and per-tenant outcomes go into SyncSession objects. Cancellation is checked
 * through interruptSyncIfRequired. completeSync saves the last sync time and mode when every
 * tenant succeeded without cancellation, then drops the service references.
 */
package cz.solmetro.amber.sync;

import android.content.Context;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.R;
import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.config.Config;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.dao.MasterTenant;
import cz.solmetro.amber.dao.SingleTenant;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.sync.exceptions.UserCancellationException;
import cz.solmetro.amber.sync.items.blocks.SyncBlock;
import cz.solmetro.amber.sync.items.groups.InitializationGroup;
import cz.solmetro.amber.sync.items.groups.NewVersionGroup;
import cz.solmetro.amber.sync.items.groups.SyncGroup;
import cz.solmetro.amber.sync.items.groups.SyncSetupGroup;
import cz.solmetro.amber.sync.items.groups.TenantGroup;
import cz.solmetro.amber.sync.server.RemoteServerService;
import cz.solmetro.amber.sync.server.utils.IProcessInterrupter;
import cz.solmetro.amber.sync.server.utils.Sleeper;
import cz.solmetro.amber.sync.server.utils.SyncReconnectionCounterProvider;
import cz.solmetro.amber.sync.setup.definition.SetupDefinition;
import cz.solmetro.amber.sync.setup.definition.TenantSetupDefinitionMap;
import cz.solmetro.amber.sync.setup.definition.TenantShort;
import cz.solmetro.amber.sync.utils.JsonTransformer;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class SyncManager implements IProcessInterrupter {

    public static final String LOG_TAG                      = "sync-process";

    /* Helpers */
    private RemoteServerService              _serverService;
    /**
     * Null before the first initNewSync and after completeSync; getContext, getApplication, the
     * block getters and updateProgress all need it set.
     */
    private ISyncService                     _syncService;

    /* Fields */
    private long                             _testModeDelay = 1000;
    /**
     * Only setTestMode changes this flag; otherwise it stays true.
     */
    private boolean                          _includeLastRowVersion = true;

    /* Properties */

    public RemoteServerService getServerService()
    {
        return this._serverService;
    }

    public Context getContext()
    {
        return this._syncService.getContext();
    }

    public Application getApplication()
    {
        return this._syncService.getApp();
    }

    public boolean isMultitenant()
    {
        // Read from the resource on every call, so it reflects the build's is_multitenant flag.
        return Application.getInstance().getResources().getBoolean(R.bool.is_multitenant);
    }

    public ITenant getMainTenant()
    {
        // After initNewSync this tenant is the first key in _tenantMap, and its session decides
        // the overall conclusion.
        return this.isMultitenant() ? MasterTenant.getInstance() : SingleTenant.getInstance();
    }

    private String _userName = null;
    private String _password = null;

    private final List<JsonTransformer> _jsonTransformers = new ArrayList<JsonTransformer>();

    private boolean _syncRunning;
    private boolean _cancellationRequested;
    private boolean _saveMode;
    private boolean _testMode;

    /**
     * LinkedHashMap keeps tenants in the order they were added, which is the order getTenants and
     * isAllTenantSuccess walk them.
     */
    private final Map<ITenant, SyncSession> _tenantMap = new LinkedHashMap<ITenant, SyncSession>();

    private SynchronizationMode _mode = SynchronizationMode.NotSet;

    /**
     * Created with the application instance when a SyncManager is constructed, so
     * Application.getInstance must already be available at that point.
     */
    private final Config<SynchronizationMode> lastUserSyncMode = new LastUserSyncMode(Application.getInstance());

    private List<SyncGroup>     _syncGroups;
    private TenantSetupDefinitionMap _tenantSetupDefinitions;

    public List<JsonTransformer> getJsonTransformers()
    {
        return this._jsonTransformers;
    }

    public boolean isSyncRunning()
    {
        return this._syncRunning;
    }

    public boolean isCancellationRequested()
    {
        return this._cancellationRequested;
    }

    public SynchronizationMode getMode()
    {
        return this._mode;
    }

    public boolean isInSaveMode()
    {
        return this._saveMode;
    }

    /**
     * Save mode shortens both server timeouts to 3000 and makes interruptSyncIfRequired ignore
     * cancellation; it lasts until the next initNewSync and needs _serverService to be set.
     */
    public void setSaveMode() {
        this._saveMode = true;
        this._serverService.setConnectionTimeout(3000);
        this._serverService.setReadTimeout(3000);
    }

    public String getUserName() {
        return this._userName;
    }

    public void setUserName(String value) {
        this._userName = value;
    }

    public String getPassword() {
        return this._password;
    }

    public boolean isInTestMode()
    {
        return this._testMode;
    }

    public long getTestDelay()
    {
        return this._testModeDelay;
    }

    /**
     * Test mode stays on until the manager is discarded; initNewSync resets neither it, nor the
     * delay, nor the row-version flag.
     */
    public void setTestMode(long delay, boolean includeLastRowVersion)
    {
        this._testMode = true;
        this._testModeDelay = delay;
        this._includeLastRowVersion = includeLastRowVersion;
    }

    private AppVersionCheck _appVersionCheck;

    public AppVersionCheck getAppVersionCheck()
    {
        return this._appVersionCheck;
    }

    public void setAppVersionCheck(AppVersionCheck value)
    {
        this._appVersionCheck = value;

        // Announcing an available version appends a NewVersionGroup to the running list; the
        // copy-on-write list allows this during iteration, but iterators already open do not see
        // the new group.
        if (value == AppVersionCheck.NEW_VERSION_AVAILABLE)
            this._syncGroups.add(new NewVersionGroup(this));
    }

    public SyncSession getTenantSession(ITenant tenant)
    {
        return this._tenantMap.get(tenant);
    }

    /**
     * The tenant must have been registered through addTenant; otherwise get returns null and this
     * throws NullPointerException, as setTenantRowVersion and setTenantFailed do too.
     */
    public UUID getSessionId(ITenant tenant)
    {
        return this._tenantMap.get(tenant).getSessionId();
    }

    public Set<ITenant> getTenants()
    {
        return this._tenantMap.keySet();
    }

    public List<SyncGroup> getSyncGroups()
    {
        return this._syncGroups;
    }

    public SyncBlock getMasterUploadSyncBlock(SyncGroup syncGroup)
    {
        return this._syncService.getMasterUploadSyncBlock(syncGroup);
    }

    public SyncBlock getMasterDownloadSyncBlock(SyncGroup syncGroup)
    {
        return this._syncService.getMasterDownloadSyncBlock(syncGroup);
    }

    public SyncBlock getUploadSyncBlock(SyncGroup syncGroup, ITenant tenant)
    {
        return this._syncService.getUploadSyncBlock(syncGroup, tenant);
    }

    public SyncBlock getDownloadSyncBlock(SyncGroup syncGroup, ITenant tenant)
    {
        return this._syncService.getDownloadSyncBlock(this._mode, syncGroup, tenant);
    }

    public SyncResult.Conclusion getSyncConclusion()
    {
        SyncResult.Conclusion conclusion = SyncResult.Conclusion.OK;

        // Checks run in priority order: cancellation plus NEW_VERSION_AVAILABLE gives ABORTED, and
        // an available or downloaded version gives UPDATE before any tenant result is looked at.
        if (this.isCancellationRequested())
            conclusion = SyncResult.Conclusion.ABORTED;
        else if (this.getAppVersionCheck() == AppVersionCheck.NEW_VERSION_AVAILABLE || this.getAppVersionCheck() == AppVersionCheck.NEW_VERSION_DOWNLOADED)
            conclusion = SyncResult.Conclusion.UPDATE;
        else {
            // only the result of the main tenant decides the conclusion
            final SyncSession mainTenantSession = this.getTenantSession(this.getMainTenant());
            // A missing main session leaves the conclusion OK; the sessions of other tenants are
            // not consulted here.
            if ((mainTenantSession != null) && !mainTenantSession.getResult().isSuccess()) {
                conclusion = SyncResult.Conclusion.ERROR;
            }
        }

        return conclusion;
    }

    public TenantSetupDefinitionMap getSetupDefinitions()
    {
        return _tenantSetupDefinitions;
    }

    public void setTenantRowVersion(ITenant tenant, long rowVersion)
    {
        this._tenantMap.get(tenant).setRowVersion(rowVersion);
    }

    public void setTenantFailed(ITenant tenant, String description)
    {
        final ITenant mainTenant = this.getMainTenant();

        this._tenantMap.get(tenant).setFailed(description);

        // A failure of any other tenant also records its description as a warning on the main
        // tenant's session, which is the session getSyncConclusion reads.
        if (!tenant.equals(mainTenant))
        {
            this._tenantMap.get(mainTenant).setWarning(description);
        }
    }

    public boolean isAllTenantSuccess()
    {
        // Returns true for an empty map; after initNewSync the map holds at least the main tenant.
        for (final SyncSession session : this._tenantMap.values())
        {
            if (!session.isSuccess())
            {
                return false;
            }
        }

        return true;
    }

    public void registerJsonTransformer(JsonTransformer jsonTransformer)
    {
        this._jsonTransformers.add(jsonTransformer);
    }

    public SyncResult createSyncResult(ITenant tenant)
    {
        // Combines this tenant's own result with the run-wide conclusion, so a successful
        // secondary tenant still reports ABORTED or UPDATE when the whole run did.
        return new SyncResult(this.getTenantSession(tenant).getResult(), this.getSyncConclusion());
    }

    /* Life cycle */

    public synchronized void initNewSync(ISyncService newSyncService, SynchronizationMode mode)
    {
        // Credentials come from the stored preferences; the four-argument overload does the actual
        // reset.
        final String username = SfaPreferences.getUsername();
        final String password = SfaPreferences.getPassword();

        this.initNewSync(newSyncService, mode, username, password);
    }

    public synchronized void initNewSync(ISyncService newSyncService, SynchronizationMode mode, String username, String password)
    {
        this._userName = username;
        this._password = password;
        this._syncService = newSyncService;
        // A fresh server service is created each run and bound to the credentials given here;
        // setSaveMode later adjusts its timeouts.
        this._serverService = new RemoteServerService(this._syncService.getContext(), new SyncReconnectionCounterProvider(this), new Sleeper(this), username, password);
        this._syncRunning = true;
        this._saveMode = false;
        this._cancellationRequested = false;
        this._mode = mode;
        this._appVersionCheck = AppVersionCheck.NOT_CHECKED;
        // Sessions from a previous run are discarded before the main tenant is registered again,
        // which makes it the first key.
        this._tenantMap.clear();

        this.addTenant(this.getMainTenant());

        // A new list each run; the copy-on-write list allows groups to be appended by
        // addTenantSyncGroup, addSyncSetupGroup and setAppVersionCheck while it is being iterated.
        this._syncGroups = new CopyOnWriteArrayList<SyncGroup>();
        this._syncGroups.add(new InitializationGroup(this));
        this._tenantSetupDefinitions = new TenantSetupDefinitionMap();
    }

    public void addTenant(ITenant tenant)
    {
        // getDb is called for the tenant before its session is registered; the returned value is
        // not kept.
        DbAdapter.getInstance().getDb(tenant);
        // A tenant that is already present gets a fresh SyncSession, which loses its earlier
        // result but keeps its position in the map.
        this._tenantMap.put(tenant, new SyncSession());
    }

    public void addTenantSyncGroup(ITenant tenant)
    {
        this._syncGroups.add(new TenantGroup(this, tenant));
    }

    public void addSyncSetupGroup()
    {
        this._syncGroups.add(new SyncSetupGroup(this));
    }

    public void addSyncSetup(TenantShort tenant, SetupDefinition setupDefinition)
    {
        this._tenantSetupDefinitions.put(tenant, setupDefinition);
    }

    public void requestCancellation()
    {
        // Only sets a flag; work stops when a block next calls interruptSyncIfRequired.
        this._cancellationRequested = true;
    }

    public void resetCancellationRequest()
    {
        this._cancellationRequested = false;
    }

    public synchronized void completeSync()
    {
        // Last sync time, the sync-required flag and the last mode are saved only when every
        // tenant succeeded, no cancellation is pending and the mode asks for it; for example, a
        // run with one failed secondary tenant saves nothing.
        if (this.isAllTenantSuccess())
        {
            if (!this.isCancellationRequested())
            {
                if (this._mode.updateLastSyncTime())
                {
                    SfaPreferences.setLastSync(new Date());
                    // Stores true only when a new version has been downloaded; in every other case
                    // the flag is stored as false.
                    SfaPreferences.setSyncRequired(this.getAppVersionCheck() == AppVersionCheck.NEW_VERSION_DOWNLOADED);

                    try
                    {
                        this.lastUserSyncMode.change(this._mode);
                    }
                    catch (Exception e)
                    {
                        // A failure to store the mode is logged and does not prevent the cleanup
                        // below.
                        LogMessage.logException(e);
                    }
                }
            }
        }

        // Runs whatever the outcome; after this, methods that delegate to _syncService fail until
        // the next initNewSync.
        this._syncService = null;
        this._serverService = null;
        this._syncRunning = false;
    }

    /* Misc */

    public void updateProgress() {
        this._syncService.updateProgress();
    }

    /* Interface implementation */

    @Override
    public void interruptSyncIfRequired() throws UserCancellationException {
        this.interruptSyncIfRequired(null);
    }

    public void interruptSyncIfRequired(SyncGroup syncGroup) throws UserCancellationException {
        // In save mode a pending request stays recorded, but no UserCancellationException is
        // thrown while that mode lasts.
        if (this._cancellationRequested && !this.isInSaveMode()) {
            throw new UserCancellationException();
        }
    }

    /* Auxiliary */

    public void setCurrentGroup(SyncGroup currentGroup)
    {
        this._currentGroup = currentGroup;
        // Clears the block so that a block from the previous group is not reported as current.
        this._currentBlock = null;
    }

    public void setCurrentBlock(SyncBlock currentBlock)
    {
        this._currentBlock = currentBlock;
    }

    public SyncGroup getCurrentGroup()
    {
        return this._currentGroup;
    }

    public SyncBlock getCurrentBlock()
    {
        return this._currentBlock;
    }

    private SyncGroup _currentGroup;
    private SyncBlock _currentBlock;

    /* Auxiliary property */

    public boolean getIncludeLastRowVersion()
    {
        return this._includeLastRowVersion;
    }

    /* Nested types */

    public enum AppVersionCheck {
        NOT_CHECKED,
        NO_UPDATE,
        NEW_VERSION_AVAILABLE,
        CHECKING_ERROR,
        DOWNLOAD_ERROR,
        NEW_VERSION_DOWNLOADED;
    }
}
