/*
 * Central registry that maps entity classes and server type strings to their DAOs. registerDao
 * stores each DaoCase in an ordered list and in two lookup maps. Later getDao and getServerType
 * calls resolve through those maps and throw a RuntimeException naming the key when nothing was
 * registered under it. The list alone drives getRegisteredClasses and clearCache.
 */
package cz.solmetro.amber.dao;

import cz.solmetro.amber.entities.IDaoManager;
import cz.solmetro.amber.entities.SettingCore;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DaoManager implements IDaoManager
{
    /**
     * Keeps registration order. Duplicates are kept too: registering a class twice adds a second
     * entry here, while each map keeps only the latest one.
     */
    private List<DaoCase<? extends SfaEntity>> _daoCases = new ArrayList<DaoCase<? extends SfaEntity>>();
    private Map<Class<? extends SfaEntity>, DaoCase<? extends SfaEntity>> _daoByClass = new HashMap<Class<? extends SfaEntity>, DaoCase<? extends SfaEntity>>();
    private Map<String, DaoCase<? extends SfaEntity>> _daoByServerType = new HashMap<String, DaoCase<? extends SfaEntity>>();

    @Override
    public <T extends SfaEntity> ISfaDao<T> getDao(Class<T> xClass) {
        // The unchecked cast holds because registerDao stores each case under its own Class<T>.
        @SuppressWarnings({"unchecked"})
        DaoCase<T> daoCase = (DaoCase<T>) this.getCase(xClass);
        return daoCase.getDao();
    }

    @Override
    @SuppressWarnings({"unchecked"})
    public <T extends SfaEntity> ISfaDao<T> getDao(T entity) {
        // Looks up the exact runtime class, so an instance of a subclass needs its own
        // registration and does not find its parent's DAO.
        return this.getDao((Class<T>) entity.getClass());
    }

    @Override
    public <T extends SfaEntity> ISfaDao<T> getDao(String serverType) {
        @SuppressWarnings({"unchecked"})
        DaoCase<T> daoCase = (DaoCase<T>) this.getCase(serverType);
        return daoCase.getDao();
    }

    @Override
    public <T extends SfaEntity> String getServerType(Class<T> entityType) {
        DaoCase<? extends SfaEntity> daoCase = this.getCase(entityType);
        return daoCase.getServerType();
    }

    @Override
    public <T extends SfaEntity> String getServerType(T entity) {
        return this.getServerType(entity.getClass());
    }

    @Override
    public List<Class<? extends SfaEntity>> getRegisteredClasses()
    {
        // SettingCore is left out, so callers that iterate this list never see it.
        List<Class<? extends SfaEntity>> d = new ArrayList<>();
        for (DaoCase<? extends SfaEntity> daoCase : _daoCases)
        {
            if (!daoCase.getClazz().equals(SettingCore.class))
            {
                d.add(daoCase.getClazz());
            }
        }
        return d;
    }

    @Override
    public <T extends SfaEntity> void registerDao(Class<T> xClass, String serverType, ISfaDao<T> dao) {
        DaoCase<T> daoCase = new DaoCase<>(xClass, serverType, dao);
        this._daoCases.add(daoCase);
        this._daoByClass.put(xClass, daoCase);
        // When TextUtils.isEmpty reports the server type as empty, the DAO can be found only by
        // class, and getDao(String) will not find it.
        if (!TextUtils.isEmpty(serverType))
        {
            this._daoByServerType.put(serverType, daoCase);
        }
    }

    @Override
    public void clearCache() {
        // Iterates the list rather than a map, so every registered DAO is cleared, duplicates
        // included.
        for (DaoCase<? extends SfaEntity> daoCase : this._daoCases) {
            daoCase.getDao().clearCache();
        }
    }



    private DaoCase<? extends SfaEntity> getCase(Class<? extends SfaEntity> xClass) {
        DaoCase<? extends SfaEntity> daoCase = this._daoByClass.get(xClass);
        this.checkCase(daoCase, xClass);
        return daoCase;
    }

    private DaoCase<? extends SfaEntity> getCase(String serverType) {
        DaoCase<? extends SfaEntity> daoCase = this._daoByServerType.get(serverType);
        this.checkCase(daoCase, serverType);
        return daoCase;
    }

    /**
     * The message starts with the key's simple type name and then its value, for example String
     * followed by the server type text, or Class followed by the class name.
     */
    private void checkCase(DaoCase<? extends SfaEntity> daoCase, Object key) {
        if (daoCase == null) {
            throw new RuntimeException(String.format("%s %s si not registered in DaoManager", key.getClass().getSimpleName(), key.toString()));
        }
    }
}
