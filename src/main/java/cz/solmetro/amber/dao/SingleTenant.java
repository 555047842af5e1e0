/*
 * Fixed ITenant for a single-tenant setup, created lazily by a synchronized getInstance. It
 * reports a constant id, the schema suffix "single", empty name and URL identifier, and no logos.
 */
package cz.solmetro.amber.dao;

import cz.solmetro.amber.entities.Blob;

import java.io.Serializable;
import java.util.UUID;

public class SingleTenant implements ITenant, Serializable {

    private static final long serialVersionUID = -1104104027984562110L;
    /**
     * Constant id, so every run identifies the single tenant with the same UUID.
     */
    public static final UUID SINGLE_TENANT_UID = UUID.fromString("0334a5a4-526d-475c-a231-3e3725390b7c");
    private static SingleTenant instance = null;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private SingleTenant(){}

    public static synchronized SingleTenant getInstance(){
        if(instance==null){
            instance =  new SingleTenant();
        }
        return instance;
    }

    @Override
    public UUID getId() {
        return SINGLE_TENANT_UID;
    }

    @Override
    public String getLogInfo() {
        // For example "single (0334a5a4-526d-475c-a231-3e3725390b7c)".
        return this.getDbSchemaSuffix() + " (" + this.getId() + ")";
    }
    @Override
    public Blob getBigLogo() {
        return null;
    }

    @Override
    public String getDbSchemaSuffix() {
        return "single";
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public Blob getSmallLogo() { return null; }

    @Override
    public String getUrlIdentifier() {
        return "";
    }

}
