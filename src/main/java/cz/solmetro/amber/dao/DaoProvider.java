/*
 * Lookup contract for getting an entity type's DAO by its class, by an instance or by its server
 * type string.
 */
package cz.solmetro.amber.dao;

import cz.solmetro.amber.entities.SfaEntity;

public interface DaoProvider {
   <T extends SfaEntity> ISfaDao<T> getDao(Class<T> xClass);
   <T extends SfaEntity> ISfaDao<T> getDao(T entity);
   <T extends SfaEntity> ISfaDao<T> getDao(String serverType);

}
