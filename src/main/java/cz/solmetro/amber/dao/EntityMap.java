package cz.solmetro.amber.dao;

import cz.solmetro.amber.entities.SfaEntity;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Entity cache partitioned by Db, so equal ids from different tenants do not collide.
 */
public class EntityMap<T extends SfaEntity>
{
    private final ConcurrentHashMap<Db, ConcurrentHashMap<UUID, T>> _cache = new ConcurrentHashMap<>();

    /**
     * Zjisti, jestli v cache existuje entita daneho typu s danym id.
     * Pokud ano, vrati ji, v opacnem pripade vraci null.
     *
     * @param id id
     * @return entita odkazovana v cache
     */
    public T get(Db db, UUID id)
    {
        if (db == null || id == null)
        {
            return null;
        }
        else
        {
            // A Db with no entries yet returns null instead of creating an empty map.
            ConcurrentHashMap<UUID, T> dbCache = _cache.get(db);
            if (dbCache == null)
            {
                return null;
            } else
            {
                return dbCache.get(id);
            }
        }

    }

    /**
     * Ulozi danou entitu do cache.
     *
     * @param entity entita k ulozeni
     */
    public void put(T entity)
    {
        if (entity == null)
        {
            return;
        }
        Db db = entity.getDb();
        // The get-then-put is not atomic, so concurrent puts for a new Db can replace each other's
        // inner map and lose entries.
        ConcurrentHashMap<UUID, T> dbCache = _cache.get(db);
        if (dbCache == null)
        {
            dbCache = new ConcurrentHashMap<>();
            _cache.put(db, dbCache);
        }
        // A later entity with the same id replaces the earlier one.
        dbCache.put(entity.getId(), entity);
    }

    public void put(List<T> entities)
    {
        if (entities == null)
        {
            return;
        }

        for (T entity : entities)
        {
            put(entity);
        }
    }

    /**
     * Vyprazdni cache pro danou tridu.
     */
    public void clear()
    {
        _cache.clear();
    }

}
