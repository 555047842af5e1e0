/*
 * Registers the inherited SKU store type entity under the tblSkuStoreType table name, adding no
 * fields or behaviour.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.SkuStoreTypeBase;

@DatabaseTable(tableName = "tblSkuStoreType")
public class SkuStoreType extends SkuStoreTypeBase {
	private static final long serialVersionUID = -4732223760810335871L;
}
