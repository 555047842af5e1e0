/*
 * Android application object that builds the config, DAO, sync and module managers at startup,
 * routes DAO lookups to the DAO manager, and keeps the tenant list. onCreate puts the instance in
 * a static field before the managers are built, and the static tenant helpers all go through that
 * field. In multitenant builds the tenants are loaded lazily from active, non-default Tenant
 * entities, and the DbAdapter's current tenant falls back to the master tenant when it is not
 * among them. It also acts as a Chest, a per-class registry of Source factories from which take
 * builds items, using a caller-given default when no source is stored.
 */
package cz.solmetro.amber;

import android.text.TextUtils;

import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.config.AmberConfig;
import cz.solmetro.amber.config.ConfigManager;
import cz.solmetro.amber.dao.DaoManager;
import cz.solmetro.amber.dao.DaoProvider;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.ISfaDao;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.dao.MasterTenant;
import cz.solmetro.amber.dao.SingleTenant;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.IDaoManager;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.Tenant;
import cz.solmetro.amber.filters.TenantFilter;
import cz.solmetro.amber.module.Module;
import cz.solmetro.amber.module.ModuleLoader;
import cz.solmetro.amber.module.ModuleManager;
import cz.solmetro.amber.sync.SyncManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class Application extends android.app.Application implements Chest, DaoProvider {

    /**
     * Set in onCreate and null before it runs.
     */
    private static Application _instance;

    public static Application getInstance() {
        return _instance;
    }

    /**
     * Filled only by updateTenants in multitenant builds; in single-tenant builds it stays null,
     * and getTenants returns null.
     */
    protected List<ITenant> tenants = null;

    /**
     * Returns a new list holding the loaded tenants and, in multitenant builds, the master tenant
     * added last, so callers can change it without touching the cached list.
     */
    public static List<ITenant> getAllTenants() {
        final List<ITenant> resultList = new ArrayList<>(getTenants());
        if (getInstance().getResources().getBoolean(R.bool.is_multitenant)) {
            resultList.add(getDefTenant());
        }
        return resultList;
    }

    private static ITenant getDefTenant() {
        if (getInstance().getResources().getBoolean(R.bool.is_multitenant)) {
            return MasterTenant.getInstance();
        } else {
            return SingleTenant.getInstance();
        }
    }

    /**
     * Loads on the first call only; later calls return the cached list until updateTenants
     * replaces it.
     */
    public static List<ITenant> getTenants() {
        if (_instance.tenants == null) {
            updateTenants();
        }
        return _instance.tenants;
    }

    /**
     * Linear search by id over the cached tenants; returns null when none matches.
     */
    public static ITenant getTenant(final UUID id) {
        for (ITenant tenant : getTenants()) {
            if (tenant.getId().equals(id)) {
                return tenant;
            }
        }
        return null;
    }

    /**
     * Reloads the cached tenant list; in single-tenant builds it returns without changing
     * anything.
     */
    public static void updateTenants() {
        if (!getInstance().getResources().getBoolean(R.bool.is_multitenant)) {
            return;
        }

        // Selects only Active tenants and leaves out the default one; the query runs in the master
        // tenant's context.
        TenantFilter filter = new TenantFilter();
        filter.state = EntityState.Active;
        filter.excludeDefault = true;
        _instance.tenants = new ArrayList<>(getInstance().getDao(Tenant.class).getByFilter(filter, MasterTenant.getInstance()));

        // If the adapter's current tenant is not in the new list, for example because it is no
        // longer Active, the master tenant becomes current.
        if (!_instance.tenants.contains(DbAdapter.getInstance().getCurrent())) {
            DbAdapter.getInstance().setCurrent(MasterTenant.getInstance());
        }
    }

    private ConfigManager _configManager;
    private IDaoManager _daoManager;
    private SyncManager _syncManager;
    private ModuleManager _moduleManager;

    /**
     * One source per Source class; a later put for the same class replaces the earlier one.
     */
    private final transient ConcurrentMap<Class<?>,Object> chest = new ConcurrentHashMap<Class<?>,Object>();

    public Module[] getModules() {
        return _moduleManager.getModules();
    }

    public Object getConfig(final String key) {
        return _configManager.getConfig(key);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned first, so getInstance and the static tenant helpers return this object while
        // the init steps below run.
        _instance = this;

        initConfigManager();
        initDaoManager();
        initSyncManager();
        initModules();

        // The bundled default server URL is stored only when no server is saved, so a server set
        // earlier is kept.
        if (TextUtils.isEmpty(SfaPreferences.getServer())) {
            SfaPreferences.setServer(getString(R.string.core_default_server_url));
        }
    }

    public IDaoManager getDaoManager() {
        return _daoManager;
    }

    public SyncManager getSyncManager() {
        return _syncManager;
    }

    @Override
    public <T extends SfaEntity> ISfaDao<T> getDao(final Class<T> clazz) {
        return _daoManager.getDao(clazz);
    }

    @Override
    public <T extends SfaEntity> ISfaDao<T> getDao(final T entity) {
        return _daoManager.getDao(entity);
    }

    @Override
    public <T extends SfaEntity> ISfaDao<T> getDao(final String entityName) {
        return _daoManager.getDao(entityName);
    }

    public <T extends SfaEntity> String getServerType(final Class<T> clazz) {
        return _daoManager.getServerType(clazz);
    }

    public <T extends SfaEntity> String getServerType(final T entity) {
        return _daoManager.getServerType(entity);
    }

    /**
     * Protected so a subclass can supply its own DAO manager; the config and sync hooks below work
     * the same way.
     */
    protected void initDaoManager() {
        _daoManager = new DaoManager();
    }

    protected void initConfigManager() {
        _configManager = new ConfigManager(this);
    }

    protected void initSyncManager() {
        _syncManager = new SyncManager();
    }

    private void initModules() {
        ModuleLoader moduleLoader = new ModuleLoader(this);

        _moduleManager = new ModuleManager(moduleLoader);
        _moduleManager.init();
    }

    /**
     * Returns true in this class; the download check below does the same.
     */
    public boolean checkSync() {
        return true;
    }

    public boolean checkDownloadSync() {
        return true;
    }

    public UUID getDefaultOrgUnitId() {
        return null;
    }

    public AmberConfig getAmberConfig() {
        // Looks up the config under the AmberConfig class name and casts it, so a value of another
        // type there throws ClassCastException.
        return (AmberConfig)getConfig("cz.solmetro.amber.config.AmberConfig");
    }

    @Override
    public <SRC extends Source<ITEM, PARAM>, ITEM, PARAM> void put(final Class<SRC> type,
                                                                   final SRC source) {
        chest.put(type, source);
    }

    @Override
    public <SRC extends Source<ITEM, PARAM>, ITEM, PARAM> ITEM take(final Class<SRC> type,
                                                                    final Source<ITEM, PARAM> def,
                                                                    final PARAM param) {
        // A stored source is cast to the requested type and built with param; otherwise def is
        // built with the same param.
        return chest.containsKey(type) ? type.cast(chest.get(type)).build(param) : def.build(param);
    }
}
