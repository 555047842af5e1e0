/*
 * Identity and display data of a tenant; its id is the key of the per-tenant database cache in
 * DbAdapter.
 */
package cz.solmetro.amber.dao;

import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.INameProvider;

import java.util.UUID;

public interface ITenant extends INameProvider
{
    UUID getId();
    String getDbSchemaSuffix();
    String getLogInfo();
    String getUrlIdentifier();
    Blob getSmallLogo();
    Blob getBigLogo();
}
