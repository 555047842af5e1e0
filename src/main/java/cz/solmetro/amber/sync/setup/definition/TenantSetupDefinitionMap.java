/*
 * Holds one SetupDefinition per tenant, keyed by TenantShort. Every query walks the tenants in the
 * sorted order returned by getTenants. getInfo builds a single summary string, and
 * isChangedAgainst compares with another map tenant by tenant. mergeWith merges this map's
 * definitions into another map's definitions and then adopts that other map's storage as its own.
 */
package cz.solmetro.amber.sync.setup.definition;

import android.content.Context;

import cz.solmetro.amber.R;
import cz.solmetro.amber.utils.ArrayUtils;
import cz.solmetro.amber.utils.StringBuilderEx;
import cz.solmetro.amber.utils.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class TenantSetupDefinitionMap implements Serializable {

    private static final long serialVersionUID = 7316400306102088451L;

    /**
     * Lookups depend on TenantShort's equals and hashCode. mergeWith replaces this field with a
     * different map.
     */
    private HashMap<TenantShort, SetupDefinition> _map = new HashMap<TenantShort, SetupDefinition>();

    public SetupDefinition get(TenantShort tenant) {
        return _map.get(tenant);
    }

    /**
     * Scans the sorted keys one by one and returns null when no tenant has this id. If several
     * keys share the id, the first in sorted order wins.
     */
    public SetupDefinition get(UUID tenantId) {
        for (TenantShort tenantShort : getTenants()) {
            if (tenantShort.getId().equals(tenantId))
                return _map.get(tenantShort);
        }

        return null;
    }

    public List<TenantShort> getTenants() {
        // The caller gets a sorted copy of the keys, so changing the list does not change the map.
        // Sorting relies on TenantShort's natural ordering.
        ArrayList<TenantShort> list = new ArrayList<TenantShort>(_map.keySet());
        Collections.sort(list);
        return list;
    }

    public String getInfo(Context applicationContext) {
        List<TenantShort> tenants = getTenants();
        // An empty map falls back to the default text resource instead of an empty string.
        if (tenants.size() == 0)
            return applicationContext.getString(R.string.synchronization_setup_default);

        StringBuilderEx sb = new StringBuilderEx();
        sb.setSeparator(" / ");

        // Each tenant contributes its definition's info, prefixed with its name and " - " when the
        // name is non-empty. The pieces go into a builder whose separator is " / ".
        for (TenantShort tenantShort : tenants) {
            SetupDefinition setupDefinition = get(tenantShort.getId());
            String text = setupDefinition.getInfo();
            if (TextUtils.isEmpty(tenantShort.getName()) == false)
                text = tenantShort.getName() + " - " + text;
            sb.append(text);
        }

        return sb.toString();
    }

    public boolean isChangedAgainst(TenantSetupDefinitionMap other) {
        List<TenantShort> tenants = getTenants();
        // An empty map always reports no change, even when other is null or non-empty.
        if (tenants.size() == 0)
            return false;

        if (other == null || other.size() != _map.size())
            return true;

        List<TenantShort> otherTenants = other.getTenants();
        // The tenant lists are compared in both argument orders, and a false result in either
        // order counts as a change.
        if (ArrayUtils.compare(otherTenants, tenants) == false)
            return true;
        if (ArrayUtils.compare(tenants, otherTenants) == false)
            return true;

        // This loop is reached only when both maps have the same size and their tenant lists
        // compare equal. Each definition then decides for itself through isChanged, and the first
        // change found stops the loop.
        for (TenantShort tenantShort : tenants) {
            SetupDefinition setupDefinition = get(tenantShort);
            if (setupDefinition.isChanged(other.get(tenantShort)))
                return true;
        }

        return false;
    }

    public int size() {
        return _map.size();
    }

    public void put(TenantShort ts, SetupDefinition sd) {
        _map.put(ts, sd);
    }

    /**
     * For each tenant in the argument, that tenant's definition merges this map's definition for
     * the same tenant, which is null when this map lacks it. Afterwards this object uses the
     * argument's HashMap itself, so a later put on either map shows in both.
     */
    public void mergeWith(TenantSetupDefinitionMap cloneAllSettings) {

        for (TenantShort tenant : cloneAllSettings.getTenants()) {
            cloneAllSettings.get(tenant.getId()).mergeWith(_map.get(tenant));
        }

        _map = cloneAllSettings._map;
    }
}
