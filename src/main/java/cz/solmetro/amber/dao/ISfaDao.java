/*
 * Per-entity DAO contract. Saving, filtered queries, counts and loads each come in pairs: one form
 * without a tenant and one that takes an explicit tenant. It also gives access to the underlying
 * ORMLite DAO, cache clearing and per-row permission resets.
 */
package cz.solmetro.amber.dao;

import com.j256.ormlite.dao.Dao;

import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.entities.SfaEntity;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

public interface ISfaDao<T extends SfaEntity> {

    Class<T> getType();

    Dao<T, UUID> getDbDao();

    void save(T entity);

    void save(T entity, ITenant tenant);

    void save(Collection<T> entities);

    void save(Collection<T> entities, ITenant tenant);

    List<T> getByFilter(IDaoFilter filter);

    List<T> getByFilter(IDaoFilter filter, ITenant tenant);

    List<T> getByFilter(IClause[] clauses);

    /**
     * A list of ids is served without building a filter object.
     */
    List<T> getByIds(List<UUID> ids);

    List<T> getByFilter(IClause[] clauses, ITenant tenant);

    long getCountOf(IDaoFilter filter);

    long getCountOf(IDaoFilter filter, ITenant tenant);

    long getCountOf(IClause[] clauses);

    long getCountOf(IClause[] clauses, ITenant tenant);

    T load(UUID id);

    T load(UUID id, ITenant tenant);

    void loadedFromJson(Collection<T> entities);

    /**
     * DaoManager.clearCache calls this on every registered DAO, which includes the case of a
     * failed Db transaction.
     */
    void clearCache();

    void enableAdvancedLogOnSave();

    // zresetuje fullContentAllowed
    void resetFullContentAllowed(List<UUID> uuids, ITenant tenant);

    // zresetuje rowIsAllowed.
    void resetRowIsAllowed(List<UUID> uuids, ITenant tenant);

    int refresh(T entity);
}
