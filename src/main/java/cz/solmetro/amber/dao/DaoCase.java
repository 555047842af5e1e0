/*
 * Immutable registry entry that ties an entity class to its server type name and its DAO;
 * DaoManager builds these and indexes them both by class and by server type.
 */
package cz.solmetro.amber.dao;

import cz.solmetro.amber.entities.SfaEntity;

public class DaoCase<T extends SfaEntity>
{
    private final Class<T> _xClass;
    private final String _serverType;
    private final ISfaDao<T> _dao;

    DaoCase(Class<T> xClass,String serverType,ISfaDao<T> dao)
    {
        this._xClass = xClass;
        this._serverType = serverType;
        this._dao = dao;
    }

    public Class<T> getClazz() {return this._xClass;}
    public String getServerType() {return this._serverType;}
    public ISfaDao<T> getDao() {return this._dao;}

}
