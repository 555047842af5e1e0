/*
 * Creates the tenant-specific Db that DbAdapter caches on its first request.
 */
package cz.solmetro.amber.dao;

public interface IDbFactory
{
    Db newDatabase(ITenant tenant);
}
