/*
 * Declares a registry that ties entity classes to their DAOs and server type strings. A DAO can
 * then be found by class, by entity instance or by server type. registerDao links all three
 * together.
 */
package cz.solmetro.amber.entities;

import cz.solmetro.amber.dao.ISfaDao;

import java.util.List;

public interface IDaoManager {

    List<Class<? extends SfaEntity>> getRegisteredClasses();

    <T extends SfaEntity> void registerDao(Class<T> classEntity, String serverType, ISfaDao<T> dao);

    <T extends SfaEntity> ISfaDao<T> getDao(Class<T> classEntity);

    <T extends SfaEntity> ISfaDao<T> getDao(T entity);

    <T extends SfaEntity> ISfaDao<T> getDao(String serverType);

    <T extends SfaEntity> String getServerType(Class<T> classEntity);

    <T extends SfaEntity> String getServerType(T entity);

    void clearCache();
}
