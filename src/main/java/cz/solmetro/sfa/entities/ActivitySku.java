/*
 * ORMLite entity for tblActivitySku that ties a SKU to an activity store check and records the
 * ActivitySku it originates from; its fields live in ActivitySkuBase.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.ActivitySkuBase;

import java.io.Serializable;

@DatabaseTable(tableName = "tblActivitySku")
public class ActivitySku extends ActivitySkuBase implements Serializable {
	private static final long serialVersionUID = -8299184745217314742L;

	public ActivitySku() {
    }

    public ActivitySku(final ActivityStoreCheck storeCheck, final Sku sku, final ActivitySku originatingFrom) {
        super(storeCheck, sku, originatingFrom);
    }
}
