/*
 * Fixed master tenant singleton with a constant id, the schema suffix and URL identifier master,
 * no logos and an empty name. DbAdapter loads Tenant rows from the master tenant's database when
 * it resolves the current tenant.
 */
package cz.solmetro.amber.dao;

import cz.solmetro.amber.entities.Blob;

import java.io.Serializable;
import java.util.UUID;

public class MasterTenant implements ITenant, Serializable
{
    public static final UUID MASTER_TENANT_UID = UUID.fromString("68115D81" + "-338D-4135-A842-975EAE72826B");
    private static final long serialVersionUID = -7544430186760952403L;
    private static MasterTenant instance = null;

    private MasterTenant()
    {
    }

    /**
     * Synchronized lazy creation, so concurrent first calls share a single instance.
     */
    public static synchronized MasterTenant getInstance()
    {
        if (instance == null)
        {
            instance = new MasterTenant();
        }
        return instance;
    }

    @Override
    public UUID getId()
    {
        return MASTER_TENANT_UID;
    }

    @Override
    public String getDbSchemaSuffix()
    {
        return "master";
    }

    @Override
    public String getLogInfo()
    {
        // Produces master followed by the constant id in parentheses.
        return getDbSchemaSuffix() + " (" + getId() + ")";
    }

    @Override
    public Blob getSmallLogo() {
        return null;
    }

    @Override
    public Blob getBigLogo() {
        return null;
    }

    @Override
    public String getName()
    {
        return "";
    }

    @Override
    public String getUrlIdentifier() {
        return "master";
    }
}
