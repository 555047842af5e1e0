/*
 * Binds SKU store item records to the tblSkuStoreItem table and makes them Serializable, leaving
 * fields and JSON handling to the inherited base class.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.sfa.entities.base.SkuStoreItemBase;

import java.io.Serializable;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblSkuStoreItem")
public class SkuStoreItem extends SkuStoreItemBase implements Serializable {
	private static final long serialVersionUID = -2240825755934045708L;

	/**
	 * Pure delegation to the base class, whose parsing governs every field.
	 */
	@Override
	public void updateFromJson(final JSONObject updater) throws JSONException, SQLException, SfaException {
		super.updateFromJson(updater);
	}
}
