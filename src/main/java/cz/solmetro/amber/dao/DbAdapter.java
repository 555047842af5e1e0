/*
 * Process-wide holder of one Db per tenant, created on demand through the injected IDbFactory and
 * cached by tenant id. The current tenant's id comes from preferences; the tenant is loaded from
 * the master tenant's database, and the default tenant is used when none is found. A
 * synchronization can pin an already opened database to the calling thread, so getDb() on that
 * thread skips the current tenant. initInstance must run before getInstance returns anything but
 * null.
 */
package cz.solmetro.amber.dao;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.entities.Tenant;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DbAdapter implements Iterable<Db>
{
    private static DbAdapter instance;

    ITenant _defaultTenant = null;
    IDbFactory _factory;
    /**
     * Set together with _syncThreadId by setSyncTenant; when both are null, no database is pinned.
     */
    Db _syncDb = null;
    Long _syncThreadId = null;
    Map<UUID, Db> _databases = new HashMap<>();

    private DbAdapter(IDbFactory factory, ITenant defTenant)
    {
        _factory = factory;
        _defaultTenant = defTenant;
    }

    public static DbAdapter initInstance(IDbFactory factory, ITenant defTenant)
    {
        // A second call keeps the first factory and default tenant; only resetInstance lets them
        // be replaced.
        if (getInstance() == null)
        {
            instance = new DbAdapter(factory, defTenant);
        }
        return getInstance();
    }

    public static DbAdapter getInstance()
    {
        return instance;
    }

    public static void resetInstance()
    {
        instance = null;
    }

    /**
     * Opens and caches the database on the first request, which is how a tenant becomes active for
     * getDb(UUID) and setSyncTenant.
     */
    public synchronized Db getDb(final ITenant tenant)
    {
        if (_databases.containsKey(tenant.getId()))
        {
            return  _databases.get(tenant.getId());
        }
        else
        {
            Db db = _factory.newDatabase(tenant);
            _databases.put(tenant.getId(), db);
            return db;
        }
    }

    public synchronized Db getDb(UUID tenantId)
    {
        if (_databases.containsKey(tenantId))
        {
            return _databases.get(tenantId);
        }
        else
        {
            throw new RuntimeException(String.format("getDb - tenant %s not active in DbAdapter. Must be activated by calling DbAdapter.getDb(tenant)", tenantId.toString()));
        }
    }


    public synchronized Db getDb()
    {
        // Example: after setSyncTenant(t) on thread 7, getDb() on thread 7 returns t's database,
        // while thread 8 still gets the current tenant's database.
        if (_syncDb != null && _syncThreadId != null)
        {
            // pouzivame melo by byt jen pri synchronizaci
            // a to pouze v jednom threadu
            if (Thread.currentThread().getId() == _syncThreadId)
            {
                return _syncDb;
            }
        }
        // Without a pin, or on any other thread, this resolves the current tenant, which loads it
        // from the master database on every call.
        return getDb(getCurrent());
    }

    public synchronized void setCurrent(ITenant tenant)
    {
        // Only the preference is written; getDb opens the matching database later, when it is
        // first needed.
        SfaPreferences.setCurrentTenant(tenant.getId());

    }

    public ITenant getCurrent() {
        ITenant tenant = Application.getInstance().getDao(Tenant.class).load(SfaPreferences.getCurrentTenant(), MasterTenant.getInstance());
        // When load returns null for the stored id, the default tenant passed to initInstance is
        // used instead.
        if (tenant == null) {tenant = _defaultTenant;}
        return tenant;
    }

    @Override
    public Iterator<Db> iterator()
    {
        // Covers only the databases opened so far, in hash map order.
        return _databases.values().iterator();
    }

    public void setSyncTenant(UUID tenantId)
    {
        // null clears the pin; an id whose database is not open yet throws instead of opening it.
        if (tenantId != null)
        {
            if (_databases.containsKey(tenantId))
            {
                _syncDb = _databases.get(tenantId);
                _syncThreadId = Thread.currentThread().getId();
            }
            else
            {
                throw new RuntimeException(String.format("setSyncTenant - tenant %s not active in DbAdapter. Must be activated by calling DbAdapter.getDb(tenant) before starting synchronization", tenantId.toString()));
            }
        }
        else
        {
            _syncDb = null;
            _syncThreadId = null;
        }
    }

    public boolean deleteDatabases(List<ITenant> tenants)
    {
        int removedDatabases = 0;
        for (ITenant tenant : tenants)
        {
            // getDb opens the database if it was not already open, so its file path is known. The
            // entry is then removed from the cache before the file is closed and deleted.
            Db db = DbAdapter.getInstance().getDb(tenant);
            _databases.remove(tenant.getId());
            File dbFile = new File(db.getDatabasePath());
            if (dbFile.exists())
            {
                db.close();

                if (dbFile.delete())
                {
                    removedDatabases++;
                }
            }
        }
        // True only when every tenant's file existed and was deleted, so a missing file counts as
        // a failure. Example: with two tenants and one file absent, this returns false.
        return removedDatabases == tenants.size();
    }

    public boolean deleteDatabase(Tenant tenant)
    {
        List<ITenant> tenants = new ArrayList<>();
        tenants.add(tenant);
        return deleteDatabases(tenants);
    }


}
