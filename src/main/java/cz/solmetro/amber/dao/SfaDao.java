/*
 * Generic data-access object for one SfaEntity type, built on ORMLite and resolving a Db through
 * DbAdapter: a tenant's Db when a tenant is given, the default Db otherwise. Loads and queries
 * mark their results LOADED, attach the Db they came from and put them into a per-DAO EntityMap
 * cache. Saves choose delete, create or update from the entity's delete-request flag and
 * DataState, then save relations and record the item in SavedEntityCollector. The cache is
 * bypassed globally through GLOBAL_CACHE_ENABLED and per thread for threads registered with
 * addSyncThread. SQLExceptions are rethrown as unchecked exceptions.
 */
package cz.solmetro.amber.dao;

import android.util.Log;
import android.util.Pair;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.OrmLiteSelectBuilder;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.LogUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

public class SfaDao<T extends SfaEntity> implements ISfaDao<T> {
    private static final String DEBUG_TAG = "SfaDao";
    private static final String GET_BY_FILTER_LOG = "getByFilter, class: %s; statement: %s";
	/**
	 * Entity class used to look up the ORMLite DAO in whichever Db is chosen for a call.
	 */
	protected Class<T> type;
    /**
     * Stays null when the DAO is built with useCache false, which keeps isCacheEnabled false for
     * this DAO and turns clearCache into a no-op.
     */
    private EntityMap<T> _cache;
    /**
     * Public, static and mutable, so switching it off disables caching for every SfaDao instance
     * at once.
     */
    public static boolean GLOBAL_CACHE_ENABLED = true;
    /**
     * Shared by all instances: threads whose ids are listed here read and write around the cache.
     */
    private static List<Long> _syncThreads = new ArrayList<>();
    /**
     * Set by enableAdvancedLogOnSave; nothing in this class sets it back to false.
     */
    private boolean _isAdvancedLogOnSaveEnabled;

	public SfaDao(Class<T> type) {
		// Caching is on unless a caller explicitly asks for a DAO without it.
		this(type, true);
	}

	public SfaDao(Class<T> type, boolean useCache) {
		this.type = type;
        if(useCache) {
            _cache = new EntityMap<>();
        }
	}

    @Override
	public Class<T> getType() {
		return this.type;
	}
	
	@Override
	public Dao<T, UUID> getDbDao() {
		try {
			// Always the default Db; tenant-specific access goes through the private
			// getDb(ITenant) instead.
			return DbAdapter.getInstance().getDb().getDao(type);
		} catch (SQLException exception) {
			throw new RuntimeException(exception);
		}
	}

    @Override
	public T load(UUID id) {
		return load(id, null);
	}

	@Override
	public T load(UUID id, ITenant tenant) {
		// A null id returns null without touching the Db or the cache.
		if (id == null) return null;

		try {
			Db db = getDb(tenant);
			// The Db is part of the cache lookup, so the same id under two tenants' Dbs is looked
			// up separately.
			T entity = getFromCache(db, id);
            if(entity == null) {
                entity = db.<Dao<T, UUID>, T>getDao(type).queryForId(id);
                if (entity != null) {
                    // Marking the row LOADED makes a later save run an update rather than a
                    // create.
                    entity.setDataState(SfaEntity.DataState.LOADED);
                }
                if (entity != null) {
                    entity.setDb(db);
                }
                putToCache(entity);
            }
			return entity;
		} catch (SQLException exception) {
			throw new RuntimeException(exception);
		}
	}

    @Override
    public void loadedFromJson(final Collection<T> data) {

    }

	@Override
	public void save(T item) {
		save(item, null);
	}

    @Override
    public void save(final Collection<T> data) {
        // An empty collection returns before any Db lookup or transaction is started.
        if(data.size() == 0) {
            return;
        }
        try {
            // Uses the Db of the first entity that has one, otherwise the default Db; for example
            // [a (no Db), b (Db X), c (Db X)] runs in Db X.
            Db db = null;
            for (T entity : data) {
                db = entity.getDb();
                if (db != null) {
                    break;
                }
            }
            if (db == null) {
                db = DbAdapter.getInstance().getDb();
            }
            final Db saveDb = db;
            db.doTransaction(new Callable<Void>() {
                @Override
                public Void call() {
                    for (T entity : data) {
                        // entities without a database may be saved together with the rest
                        if(entity.getDb() != null) {
                            if(entity.getDb() == null ||
                                    saveDb == null ||
                                    !entity.getDb().equals(saveDb))
                            {
                                LogMessage.logError("Error saving collection of items from different tenants ");
                                throw new RuntimeException("Error saving collection of items from different tenants");
                            }
                        }
                        // This is save(item, null), so an entity that has no Db is given the
                        // default Db here rather than saveDb.
                        save(entity);
                    }
                    return null;
                }
            });
        } catch (SQLException exception) {
            // Skipped when this DAO handles LogMessage, so a failing log save does not try to log
            // itself through LogMessage again.
            if(type != LogMessage.class) {
                LogMessage.logException("Save error of type " + this.getClass().getName() + " occurred. " + exception.getMessage(), exception);
            }
            throw new RuntimeException(exception);
        }
    }

    @Override
	public void save(T item, ITenant tenant) {
		try {
			Db db = null;
            // Without a tenant the item keeps its own Db; when it has none it gets the default Db,
            // which is also stored on the item.
            if(tenant == null) {
                db = item.getDb();
                if(db == null) {
                    db = getDb();
                    item.setDb(db);
                }
			}
			else {
				// With a tenant the item must have no Db or that tenant's Db; a mismatch throws
				// before anything is written.
				db = getDb(tenant);
                if(item.getDb() != null) {
                    if (!item.getDb().equals(db)) {
                        throw new RuntimeException("Saving object to different database");
                    }
                }
                else {
                    item.setDb(db);
                }
			}
			Dao dao = db.getDao(this.type);
            logEntity(item);
            // A delete request takes priority over DataState; afterwards the state is DELETED and
            // the flag is cleared, while the cache is left unchanged.
            if(item.isDeleteRequested()) {
                dao.delete(item);
                item.setDataState(SfaEntity.DataState.DELETED);
                item.setDeleteRequested(false);
            }
            else {
                // NEW rows are created and switched to LOADED, so saving the same item again runs
                // an update; items in any other state are written by neither branch.
                if (item.getDataState() == SfaEntity.DataState.NEW) {
                    dao.create(item);
                    item.setDataState(SfaEntity.DataState.LOADED);
                    putToCache(item);
                    // Relations are saved only after the parent row exists or has been updated.
                    item.saveRelations();
                } else if (item.getDataState() == SfaEntity.DataState.LOADED) {
                    dao.update(item);
                    putToCache(item);
                    item.saveRelations();
                }
            }
            // Reached on every path without an exception, including deletes and states that caused
            // no write.
            SavedEntityCollector.add(item);

        } catch (SQLException exception) {
            if(type != LogMessage.class) {
                LogMessage.logException("Save error of type " + type.getName() + " occurred", exception);
            }
			throw new RuntimeException(exception);
		}
	}

	@Override
	public void save(final Collection<T> data, final ITenant tenant) {
		try {
			// One transaction on the tenant's Db; each item is saved with the same tenant, so an
			// item bound to another Db throws.
			this.getDb(tenant).doTransaction(new Callable<Void>() {
				@Override
				public Void call() {
					for (T item:data) {
						save(item, tenant);
					}
					return null;
				}
			});
		} catch (SQLException exception) {
            if(type != LogMessage.class) {
                LogMessage.logException("Save error of type " + type.getName() + " occurred", exception);
            }
			throw new RuntimeException(exception);
		}
	}

	@Override
	public List<T> getByIds(List<UUID> ids) {
		try {
			// Always queries the default Db; there is no tenant overload of this method.
			Db db = getDb();
			Dao<T, UUID> dao = db.getDao(this.type);
			QueryBuilder<T, UUID> queryBuilder = dao.queryBuilder();
			Where<T, UUID> where = queryBuilder.where();
			where.in("id", ids);
			List<T> result = dao.query(queryBuilder.prepare());
			for(T item: result) {
				item.setDb(db);
                item.setDataState(SfaEntity.DataState.LOADED);
            }
            // The results are cached only after their Db and LOADED state have been set.
            putToCache(result);
			return result;
		} catch (SQLException exception) {
			LogMessage.logException(exception);
			throw new RuntimeException(exception);
		}
	}

	@Override
	public List<T> getByFilter(IDaoFilter daoFilter) {
		// daoFilter is dereferenced directly, so unlike getCountOf it must not be null.
		return getByFilter(daoFilter.getFilter());
	}

	@Override
	public List<T> getByFilter(IDaoFilter daoFilter, ITenant tenant) {
		return getByFilter(daoFilter.getFilter(), tenant);
	}

	@Override
	public List<T> getByFilter(IClause[] filter) {
		return getByFilter(filter, null);
	}

	@Override
	public List<T> getByFilter(IClause[] filter, ITenant tenant) {
		try {
			Db db = this.getDb(tenant);
			Dao<T, UUID> dao = db.getDao(this.type);
			OrmLiteSelectBuilder<T> builder = new OrmLiteSelectBuilder<>(dao);
			QueryBuilder<T, UUID> queryBuilder = builder.getSelect(filter);
			if (SfaPreferences.debugMode) {
				Log.i(DEBUG_TAG, String.format(GET_BY_FILTER_LOG, this.type.toString(), queryBuilder.prepareStatementString()));
			}
			List<T> result = queryBuilder.query();
			for(T item: result) {
				item.setDb(db);
                item.setDataState(SfaEntity.DataState.LOADED);
            }
            putToCache(result);
			return result;
		} catch (SQLException exception) {
			LogMessage.logException("DATABASE ERROR: ", exception);
			// This method rethrows Android's unchecked SQLException and keeps only the message.
			throw new android.database.SQLException(exception.getMessage());
		}
	}

	@Override
	public long getCountOf(IDaoFilter daoFilter) {
		return getCountOf(daoFilter, null);
	}

	@Override
	public long getCountOf(IDaoFilter daoFilter, ITenant tenant) {
		// A null daoFilter is tolerated here and passed on as a null clause array.
		return getCountOf(daoFilter == null ? null : daoFilter.getFilter(), tenant);
	}

	@Override
	public long getCountOf(IClause[] filter) {
		return getCountOf(filter, null);
	}

	@Override
	public long getCountOf(IClause[] filter, ITenant tenant) {
		try {
			Db db = this.getDb(tenant);
			Dao<T, UUID> dao = db.getDao(this.type);
			OrmLiteSelectBuilder<T> builder = new OrmLiteSelectBuilder<>(dao);
			QueryBuilder<T, UUID> queryBuilder = builder.getSelect(filter);
			if (SfaPreferences.debugMode) {
				Log.i(DEBUG_TAG, String.format(GET_BY_FILTER_LOG, this.type.toString(), queryBuilder.prepareStatementString()));
			}
			// Counts rows in the database without loading entities or touching the cache.
			return queryBuilder.countOf();
		} catch (SQLException exception) {
			LogMessage.logException("DATABASE ERROR: ", exception);
			throw new android.database.SQLException(exception.getMessage());
		}
	}
	
	/**
	 * Joins an equality test for each pair with AND; [("a",1),("b",2)] gives a = 1 AND b = 2, and
	 * an empty list adds no condition.
	 */
	public static<T> void addWhereToDao(Where<T, ?> where, List<Pair<String, Object>> filter) throws SQLException {
		boolean first = true;
		for (Pair<String, Object> item : filter) {
			if (!first) {
				where.and();
			}
			first = false;
			where.eq(item.first, item.second);
		}
	}

    /**
     * Joins each clause with AND. LIKE maps to like; IN and NOT_IN map to in and notIn only when
     * the value is a List, and anything else, including IN with a non-List value, becomes eq.
     */
    public static<T> void addToWhere(Where<T, UUID> where, List<WhereClause> filter) throws SQLException {
        boolean first = true;
        for (WhereClause item : filter) {
            if (!first) {
                where.and();
            }
            first = false;
            if(item.getOperator().equals(WhereClause.Operator.LIKE)) {
                where.like(item.getColumnName(), item.getValue());
            }
            else if(item.getOperator().equals(WhereClause.Operator.IN) &&
                    item.getValue() instanceof List){
                where.in(item.getColumnName(), (List) item.getValue());
            }
            else if(item.getOperator().equals(WhereClause.Operator.NOT_IN) &&
                    item.getValue() instanceof List){
                where.notIn(item.getColumnName(), (List) item.getValue());
            }
            else {
                where.eq(item.getColumnName(), item.getValue());
            }
        }
    }

	@Override
	public int refresh(T entity) {
		try {
			// Re-reads the entity's columns from its own Db, or the default Db when it has none;
			// the cache and DataState are left as they are.
			Db db = entity.getDb() == null ? getDb() : entity.getDb();
			Dao<T, UUID> dao = db.getDao(this.type);
			return dao.refresh(entity);
		} catch (SQLException exception) {
			throw new RuntimeException(exception);
		}
	}

	@Override
	public void resetRowIsAllowed(final List<UUID> ids, final ITenant tenant) {
		try {
			getDb().doTransaction(new Callable<Void>() {
				@Override
				public Void call() throws SQLException {
					Dao<T, UUID> dao = DbAdapter.getInstance().getDb(tenant).getDao(type);

					UpdateBuilder<T, UUID> updateRestBuilder = dao.updateBuilder();
					updateRestBuilder.updateColumnValue("row_is_allowed", false);

					updateRestBuilder.update();

					UpdateBuilder<T, UUID> updateIdsBuilder = dao.updateBuilder();
					updateIdsBuilder.updateColumnValue("row_is_allowed", true);

					Where<T, UUID> whereIds = updateIdsBuilder.where();
					whereIds.in("id", ids);
					updateIdsBuilder.update();

                    // Only the statement that clears every row is logged.
                    if (SfaPreferences.debugMode) {
                        Log.i(DEBUG_TAG, String.format(GET_BY_FILTER_LOG, type.toString(), updateRestBuilder.prepareStatementString()));
                    }
					return null;
				}
			});
		} catch (SQLException exception) {
			throw new RuntimeException(exception);
		}
	}

	@Override
	public void resetFullContentAllowed(final List<UUID> fullContentAllowedIds, final ITenant tenant) {
		try {
			getDb().doTransaction(new Callable<Void>() {
				@Override
				public Void call() throws SQLException {
					Dao<T, UUID> dao = DbAdapter.getInstance().getDb(tenant).getDao(type);

					UpdateBuilder<T, UUID> updateRestBuilder = dao.updateBuilder();
					updateRestBuilder.updateColumnValue("row_full_content_loaded", false);

					updateRestBuilder.update();

					UpdateBuilder<T, UUID> updateIdsBuilder = dao.updateBuilder();
					updateIdsBuilder.updateColumnValue("row_full_content_loaded", true);

					Where<T, UUID> whereIds = updateIdsBuilder.where();
					whereIds.in("id", fullContentAllowedIds);
					updateIdsBuilder.update();

                    if (SfaPreferences.debugMode) {
						Log.i(DEBUG_TAG, String.format(GET_BY_FILTER_LOG, type.toString(), updateRestBuilder.prepareStatementString()));
					}
					return null;
				}
			});
		} catch (SQLException exception) {
			throw new RuntimeException(exception);
		}
	}

    @Override
    public void clearCache() {
        if(_cache != null) {
            _cache.clear();
        }
    }

    private Db getDb() {
		return this.getDb(null);
	}

	/**
	 * A null tenant means the default Db.
	 */
	private Db getDb(ITenant tenant) {
		DbAdapter dbAdapter = DbAdapter.getInstance();
		return (tenant == null) ? dbAdapter.getDb() : dbAdapter.getDb(tenant);
	}

    private T getFromCache(Db db, UUID key) {
        if(isCacheEnabled()) {
            return _cache.get(db, key);
        }
        else {
            return null;
        }
    }
    private void putToCache(T entity) {
        if(isCacheEnabled()) {
            _cache.put(entity);
        }
    }

    private void putToCache(List<T> items) {
        if(isCacheEnabled()) {
            _cache.put(items);
        }
    }

    /**
     * The cache is used only when it is enabled globally, exists for this DAO and the current
     * thread is not registered as a sync thread.
     */
    private boolean isCacheEnabled() {
        long currentId = Thread.currentThread().getId();
        return GLOBAL_CACHE_ENABLED && _cache != null && !_syncThreads.contains(currentId);
    }

    /**
     * Call on the thread that must bypass caches, and pair it with removeSyncThread on the same
     * thread; removing first keeps a single entry, so one removal is enough.
     */
    public static void addSyncThread() {
        long currentId = Thread.currentThread().getId();
        _syncThreads.remove(currentId); //no duplicate thread ids
        _syncThreads.add(currentId);
    }

    public static void removeSyncThread() {
        long currentId = Thread.currentThread().getId();
        _syncThreads.remove(currentId);
    }


    @Override
    public void enableAdvancedLogOnSave() {
        _isAdvancedLogOnSaveEnabled = true;
    }

    /**
     * Builds a stack trace with a new Throwable so the log shows who requested the save; any
     * exception is swallowed so logging can never break a save.
     */
    private void logEntity(T entity) {
        try {
            if (_isAdvancedLogOnSaveEnabled) {
                LogMessage.logDebug(DEBUG_TAG, entity.getId(), "Save requested: " + entity.toString() + ";" + LogUtils.getStackTrace(new Throwable()));
            }
        } catch (Exception exception) {
            //Do nothing
        }
    }
}
